/*
 * Tests GoogleBillingHelper2 on a plain test device with no store service. Connecting, querying
 * purchases, querying product details and starting a purchase must each answer exactly once with
 * failure and an empty list, in call order. Afterwards the helper must not be left in the
 * connecting state.
 */
package com.zaldelia.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zaldelia.google.bilinig2.GoogleBillingHelper2;
import com.zaldelia.utils.RxJavaCreateTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingHelper2Test {
    /**
     * Filled by the four callbacks in the order they answer.
     */
    private final List<String> answers = new ArrayList<>();

    private GoogleBillingHelper2 helper() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Supplies the subscription and in-app product ids that the helper requires its subclasses
        // to provide.
        return new GoogleBillingHelper2(ctx) {
            @Override
            public List<String> setSubId() {
                return List.of("weekly", "monthly", "yearly");
            }

            @Override
            public List<String> setInAppId() {
                return List.of("tip_level1");
            }
        };
    }

    @Test
    public void withoutPlayStoreEveryCallAnswersFailureAndNoPurchase() {
        GoogleBillingHelper2 billing = helper();
        // The purchase flow needs a running activity, so one is built and brought through setup.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Each callback returns null as its result; the answers are only recorded.
        billing.connectGoogle((ok, msg) -> {
            answers.add("connect " + ok);
            return null;
        });
        billing.queryValidPurchasesSub((ok, msg, list) -> {
            answers.add("subs " + ok + " " + list.size());
            return null;
        });
        billing.querySubGoodsDetails((ok, msg, list) -> {
            answers.add("details " + ok + " " + list.size());
            return null;
        });
        billing.purchaseSubGoods(activity, "weekly", (ok, msg, list) -> {
            answers.add("purchase " + ok + " " + list.size());
            return null;
        });
        // Waits until all four calls have answered, whatever threads they answer on.
        RxJavaCreateTest.waitFor(() -> answers.size() == 4);

        // The failed connection leaves no connect attempt pending.
        assertFalse(billing.isConnecting());
        // The answers keep call order, and each one reports false with an empty list.
        assertEquals(List.of("connect false", "subs false 0", "details false 0", "purchase false 0"), answers);
    }
}
