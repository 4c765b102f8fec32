/*
 * Checks TypedPrefs storage of long, boolean, int, String and float values by key within a named
 * preferences file. Reads are expected to give the caller's default for an unset key, for a key
 * stored with another type, and after a null put. Keys stored in one file must not be visible in
 * another.
 */
package com.zaldelia.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypedPrefsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void unsetKeysGiveTheDefaultAndStoredValuesComeBackTyped() {
        // Nothing has been stored yet in this test, so each read returns the default passed in.
        assertEquals(1526313600000L, TypedPrefs.get(ctx, "app", "game_res_new_date", 1526313600000L));
        assertEquals(true, TypedPrefs.get(ctx, "app", "is_first_start", true));

        TypedPrefs.put(ctx, "app", "game_res_new_date", 1700000000000L);
        TypedPrefs.put(ctx, "app", "is_first_start", false);
        TypedPrefs.put(ctx, "app", "game_clue_number", 7);
        TypedPrefs.put(ctx, "app", "rota_bg_color", "#FF0000");
        TypedPrefs.put(ctx, "app", "scale", 1.5f);

        assertEquals(1700000000000L, TypedPrefs.get(ctx, "app", "game_res_new_date", 0L));
        assertEquals(false, TypedPrefs.get(ctx, "app", "is_first_start", true));
        assertEquals(7, TypedPrefs.get(ctx, "app", "game_clue_number", 3));
        assertEquals("#FF0000", TypedPrefs.get(ctx, "app", "rota_bg_color", ""));
        assertEquals(1.5f, TypedPrefs.get(ctx, "app", "scale", 0f));
        // another file does not see these keys
        assertEquals(3, TypedPrefs.get(ctx, "app_lopoly_color", "game_clue_number", 3));
    }

    @Test
    public void aValueOfAnotherTypeGivesTheDefaultAndNullRemoves() {
        // The value is stored as a long, so reading it with an int default gives 3, neither 7 nor
        // an exception.
        TypedPrefs.put(ctx, "app", "game_clue_number", 7L);
        assertEquals(3, TypedPrefs.get(ctx, "app", "game_clue_number", 3));

        TypedPrefs.put(ctx, "app", "is_subscribe", true);
        // Putting null removes the key, so the next read falls back to the default false rather
        // than the earlier true.
        TypedPrefs.put(ctx, "app", "is_subscribe", null);
        assertEquals(false, TypedPrefs.get(ctx, "app", "is_subscribe", false));
    }
}
