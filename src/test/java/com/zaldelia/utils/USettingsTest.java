package com.zaldelia.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class USettingsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void unsetKeysGiveTheDefaultAndStoredValuesComeBackTyped() {
        assertEquals(1526313600000L, u.if_(ctx, "app", "game_res_new_date", 1526313600000L));
        assertEquals(true, u.if_(ctx, "app", "is_first_start", true));

        u.do_(ctx, "app", "game_res_new_date", 1700000000000L);
        u.do_(ctx, "app", "is_first_start", false);
        u.do_(ctx, "app", "game_clue_number", 7);
        u.do_(ctx, "app", "rota_bg_color", "#FF0000");
        u.do_(ctx, "app", "scale", 1.5f);

        assertEquals(1700000000000L, u.if_(ctx, "app", "game_res_new_date", 0L));
        assertEquals(false, u.if_(ctx, "app", "is_first_start", true));
        assertEquals(7, u.if_(ctx, "app", "game_clue_number", 3));
        assertEquals("#FF0000", u.if_(ctx, "app", "rota_bg_color", ""));
        assertEquals(1.5f, u.if_(ctx, "app", "scale", 0f));
        // another file does not see these keys
        assertEquals(3, u.if_(ctx, "app_lopoly_color", "game_clue_number", 3));
    }

    @Test
    public void aValueOfAnotherTypeGivesTheDefaultAndNullRemoves() {
        u.do_(ctx, "app", "game_clue_number", 7L);
        assertEquals(3, u.if_(ctx, "app", "game_clue_number", 3));

        u.do_(ctx, "app", "is_subscribe", true);
        u.do_(ctx, "app", "is_subscribe", null);
        assertEquals(false, u.if_(ctx, "app", "is_subscribe", false));
    }
}
