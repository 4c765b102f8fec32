/*
 * Tests FollowConfig.parse: which URL entries it keeps and in what order, how weights stored in
 * the ".ewc_follow" preferences override the JSON weights, and how the stored show count compared
 * with "offset" decides shouldShow. It also checks that a config without the required fields
 * throws.
 */
package com.ixtafen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void entriesSortByWeightDropNegativesAndTakeStoredWeights() {
        String urlC = "https://c";
        // The stored weight is keyed by the URL's hashCode as a string. Here 9 replaces c's JSON
        // weight of 1, and a show count of 1 is stored.
        context.getSharedPreferences(".ewc_follow", Context.MODE_PRIVATE).edit()
                .putInt(String.valueOf(urlC.hashCode()), 9).putInt("showTime", 1).commit();
        // The show count of 1 is below the offset of 2, so the dialog should show.
        FollowConfig config = FollowConfig.parse(context, "{\"first_launch\":true,\"offset\":2,\"follow_ratio\":0.5,\"urls\":["
                + "{\"url\":\"https://a\",\"type\":\"ins\",\"weight\":3},"
                + "{\"url\":\"https://b\",\"type\":\"fb\",\"weight\":-1},"
                + "{\"url\":\"" + urlC + "\",\"type\":\"fb\",\"weight\":1},"
                + "{\"url\":\"https://d\",\"weight\":5}]}");

        assertTrue(config.shouldShow);
        assertTrue(config.firstLaunch);
        assertEquals(0.5, config.followRatio, 0);
        // c comes first on its stored weight of 9, then a on 3. b, with weight -1, is dropped, and
        // d, which has no type, is never returned.
        assertEquals(urlC, config.pollEntry().url);
        // peekEntry leaves the head in place, so the next poll returns the same entry.
        assertEquals("https://a", config.peekEntry().url);
        assertEquals("https://a", config.pollEntry().url);
        // Once the entries are used up, poll returns null and does not throw.
        assertEquals(null, config.pollEntry());
    }

    @Test
    public void shownCountAtOffsetStopsTheDialogAndMissingFieldsFail() {
        // A show count equal to the offset, 2 and 2, turns the dialog off.
        context.getSharedPreferences(".ewc_follow", Context.MODE_PRIVATE).edit().putInt("showTime", 2).commit();
        assertFalse(FollowConfig.parse(context, "{\"first_launch\":false,\"offset\":2,\"follow_ratio\":0,\"urls\":[]}").shouldShow);
        try {
            // Without follow_ratio, parse throws a RuntimeException and returns no config.
            FollowConfig.parse(context, "{\"first_launch\":false,\"urls\":[]}");
            fail("follow_ratio is required");
        } catch (RuntimeException expected) {
        }
    }
}
