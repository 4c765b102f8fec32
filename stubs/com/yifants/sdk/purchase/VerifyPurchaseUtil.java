/*
 * Stand-in for the purchase-verification SDK. There is no receipt server to ask, so nothing is
 * ever confirmed: each purchase update is reported back as not verified, and no purchase state is
 * changed.
 */
package com.yifants.sdk.purchase;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class VerifyPurchaseUtil {
    /** The code reported for every purchase: no verification server is reachable. */
    private static final int ERROR_NO_SERVER = -1;

    private static VerifyPurchaseUtil instance;
    private OnVerifyPurchaseListener listener;

    private VerifyPurchaseUtil() {
    }

    public static synchronized VerifyPurchaseUtil getInstance() {
        if (instance == null) {
            instance = new VerifyPurchaseUtil();
        }
        return instance;
    }

    /** No server round trip is made, so there is nothing to time-limit. */
    public VerifyPurchaseUtil setMaxVerifyTime(int maxVerifyTime) {
        return this;
    }

    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
        this.listener = listener;
        return this;
    }

    public VerifyPurchaseUtil build(Context context) {
        return this;
    }

    public void verifyPurchase(int responseCode, List<Purchase> purchases) {
        if (listener == null || purchases == null) return;
        for (int i = 0; i < purchases.size(); i++) {
            listener.onVerifyError(ERROR_NO_SERVER, new GooglePurchase());
        }
    }

    public interface OnVerifyPurchaseListener {
        void onVerifyFinish(GooglePurchase purchase);

        void onVerifyError(int errorCode, GooglePurchase purchase);
    }
}
