/*
 * Tests the stored game settings: the default value and boxed type of each setting, how the
 * purchase flags switch the ad gates in AdUtils, and how AppUtil works out the picture top-up
 * quota from the last top-up time. Each test writes settings through GameConfigUtil and then reads
 * them back through the helpers that use them.
 */
package com.ixtafen.color.crystal.tinting.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameConfigUtilTest {

    /** Callers cast these values, so the default's runtime type matters (equals compares it). */
    @Test
    public void addedSettingsHaveTheirDefaultsAndTypes() {
        // The boxed type matters as well as the value: Integer -1 is not equal to Long -1.
        assertEquals(Integer.valueOf(-1), GameConfigUtil.AFTER_31_USER.getValue());
        assertEquals(Long.valueOf(0L), GameConfigUtil.GET_LAST_UP_SVG_TIME.getValue());
        assertEquals(Boolean.FALSE, GameConfigUtil.IS_STOP_UP_SVG.getValue());
        assertEquals(Long.valueOf(0L), GameConfigUtil.LAST_ACTIVE_DAY_TIME.getValue());
        assertEquals(Integer.valueOf(0), GameConfigUtil.ACTIVE_DAY_SUM.getValue());
        assertEquals(Long.valueOf(0L), GameConfigUtil.LAST_SHOW_RATE_TIME.getValue());
        assertEquals(Integer.valueOf(-1), GameConfigUtil.IS_DONE_RATE_STAR_SUM.getValue());

        // Writing through value(long) and reading back through value() checks that the setter and
        // getter use the same stored entry.
        GameConfigUtil.GET_LAST_UP_SVG_TIME.value(TimeUtil.INSTANCE.getZeroHour());
        assertEquals(Long.valueOf(TimeUtil.INSTANCE.getZeroHour()), GameConfigUtil.GET_LAST_UP_SVG_TIME.value());
    }

    /** The ad gates read the flags the purchase code writes. */
    @Test
    public void purchaseStatesCloseTheAdGates() {
        // With no purchase flags set, list ads are shown.
        assertTrue(AdUtils.INSTANCE.isShowListAD());
        // Removing ads alone closes the list-ad gate.
        GameConfigUtil.setRemoveAdState(true);
        assertFalse(AdUtils.INSTANCE.isShowListAD());

        GameConfigUtil.setRemoveAdState(false);
        // A subscription with both arguments true closes the list-ad gate and also stops the
        // start-up subscription prompt.
        GameConfigUtil.setSubscribeState(true, true);
        assertFalse(AdUtils.INSTANCE.isShowListAD());
        assertFalse(AdUtils.INSTANCE.isShowStartUpSub());

        // With the second argument false the list ads come back while IS_USE_SUB still reads TRUE,
        // so the list-ad gate follows the second argument.
        GameConfigUtil.setSubscribeState(true, false);
        assertTrue(AdUtils.INSTANCE.isShowListAD());
        assertEquals(Boolean.TRUE, GameConfigUtil.IS_USE_SUB.getValue());
    }

    /** Daily top-up quota: one unit per two days since the last one, 1 to 3. */
    @Test
    public void topUpQuotaFollowsTheLastTopUpDay() {
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24L * 3600 * 1000;
        // With the last top-up time at its default, the quota is the floor of 1.
        assertEquals(1, AppUtil.INSTANCE.getNeedUpSvgCount());
        // A top-up stamped at today's zero hour counts as already done today, so no top-up is
        // needed.
        GameConfigUtil.GET_LAST_UP_SVG_TIME.value(TimeUtil.INSTANCE.getZeroHour());
        assertFalse(AppUtil.INSTANCE.isNeedUpSvg());
        // Five days back gives a quota of 2: one unit per two full days.
        GameConfigUtil.GET_LAST_UP_SVG_TIME.value(System.currentTimeMillis() - 5 * day);
        assertTrue(AppUtil.INSTANCE.isNeedUpSvg());
        assertEquals(2, AppUtil.INSTANCE.getNeedUpSvgCount());
        // Thirty days back would give 15 units, but the quota is capped at 3.
        GameConfigUtil.GET_LAST_UP_SVG_TIME.value(System.currentTimeMillis() - 30 * day);
        assertEquals(3, AppUtil.INSTANCE.getNeedUpSvgCount());
    }
}
