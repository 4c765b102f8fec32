/*
 * Drives the subscription screen under Robolectric with the real billing client and no store
 * behind it. Each test opens the screen through its own startActivity from a plain host activity,
 * then runs the main looper for a second before checking anything. The tests check which plan is
 * offered, the widened card and badge of the selected plan, and what the purchase, restore and
 * close buttons do. Two tests cover the dialogs around the screen: the no-video dialog's subscribe
 * row and the success dialog that closes itself. GameConfigUtil flags set before open change what
 * the screen shows, and the purchase test reads them back afterwards.
 */
package com.ixtafen.color.crystal.tinting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.dialog.AppTipDialog;
import com.ixtafen.color.crystal.tinting.dialog.NoVideoDialog;
import com.ixtafen.color.crystal.tinting.dialog.SubOkDialog;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The subscription screen with the real Play Billing client and no Play Store: billing is
 * unavailable, so no price shows, and purchase and restore change nothing: the app only retries the
 * connection on the next tap, and nothing is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    /**
     * Starts the screen the way the app does, so the intent carries whatever startActivity puts in
     * it. The intent is taken from the host's shadow and built into a real SubscribeActivity,
     * whose setup runs create, start and resume.
     */
    private SubscribeActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SubscribeActivity.startActivity(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        // Anything the screen posted to the main looper during setup runs here, before any view is
        // inspected.
        idle();
        return activity;
    }

    /**
     * The main looper is paused under Robolectric, so this advances its clock by one second and
     * runs every task due by then, delayed ones included.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Width of the card inside a plan, which is widened when the plan is selected. */
    private static int cardWidth(SubscribeActivity a, int planId) {
        // Relies on the card being the plan container's first child, and reads the width the code
        // set in its layout params, not a measured width.
        return ((ViewGroup) a.findViewById(planId)).getChildAt(0).getLayoutParams().width;
    }

    private static boolean badgeShown(SubscribeActivity a, int planId) {
        // The badge is taken to be the plan container's second child; the tests expect it visible
        // only on the selected plan.
        return ((ViewGroup) a.findViewById(planId)).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensWithFreeTrialSelectedAndNoPricesThenSelectsTappedPlan() {
        SubscribeActivity a = open();
        // The selected plan's card gets the sub_btn_free_width dimension and every other card gets
        // sub_btn_width, so comparing against these two values tells which plan is selected.
        int big = a.getResources().getDimensionPixelOffset(R.dimen.sub_btn_free_width);
        int small = a.getResources().getDimensionPixelOffset(R.dimen.sub_btn_width);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_free).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_week).getVisibility());
        assertEquals(big, cardWidth(a, R.id.rl_free));
        assertTrue(badgeShown(a, R.id.rl_free));
        assertEquals(small, cardWidth(a, R.id.rl_year));
        assertFalse(badgeShown(a, R.id.rl_year));
        // billing unavailable: prices stay hidden behind their progress bars
        assertEquals(View.GONE, a.findViewById(R.id.ll_year).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pb_year).getVisibility());

        // The tap goes to fl_year, yet the checks read rl_year: selection moves there, so year
        // gets the big width and the badge, and free drops back to the small width without one.
        a.findViewById(R.id.fl_year).performClick();
        assertEquals(big, cardWidth(a, R.id.rl_year));
        assertTrue(badgeShown(a, R.id.rl_year));
        assertEquals(small, cardWidth(a, R.id.rl_free));
        assertFalse(badgeShown(a, R.id.rl_free));
    }

    @Test
    public void formerSubscriberIsOfferedTheWeekPlanInsteadOfTheTrial() {
        // Set before open, so when the screen starts it replaces the free-trial plan rl_free with
        // rl_week and gives that card the selected width.
        GameConfigUtil.IS_USE_SUB.setValue(true);
        SubscribeActivity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.rl_free).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_week).getVisibility());
        assertEquals(a.getResources().getDimensionPixelOffset(R.dimen.sub_btn_free_width),
                cardWidth(a, R.id.rl_week));
    }

    @Test
    public void purchaseAndRestoreWithoutBillingLeaveEverythingUnpaid() {
        SubscribeActivity a = open();
        for (int button : new int[]{R.id.ll_enter, R.id.atv_re_sub}) {
            // Under Robolectric this advances the fake clock instead of blocking, so each tap
            // comes 600 ms after the one before.
            SystemClock.sleep(600);
            a.findViewById(button).performClick();
            idle();
            // Each tap must leave no AppTipDialog showing, both subscription flags false and the
            // screen still open.
            assertFalse(ShadowDialog.getLatestDialog() instanceof AppTipDialog);
            assertFalse((Boolean) GameConfigUtil.IS_SUBSCRIBE.value());
            assertFalse((Boolean) GameConfigUtil.IS_USE_SUB.value());
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void closeButtonFinishes() {
        SubscribeActivity a = open();
        a.findViewById(R.id.aiv_sub_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void noVideoDialogSubscribeRowOpensTheScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is shown on a plain host; tapping its ll_sub row must dismiss it and start
        // SubscribeActivity from that host.
        NoVideoDialog dialog = new NoVideoDialog(host);
        dialog.show();
        idle();
        dialog.findViewById(R.id.ll_sub).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(SubscribeActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subOkDialogClosesWhenItsAnimationEnds() throws InterruptedException {
        SubOkDialog dialog = new SubOkDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        // the animation is parsed in the background, then played on the main looper
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(dialog.isShowing());
    }
}
