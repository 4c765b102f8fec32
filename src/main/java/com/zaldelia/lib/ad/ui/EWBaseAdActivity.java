/*
 * Base activity that starts an ad flow in onCreate when BaseAdApplication reports break enabled
 * and shouldShowAds agrees, which it does unless overridden. startAds calls onPrepareAds, then
 * gives AdHelper.prepareAds a callback that calls onAdsReady.
 */
package com.zaldelia.lib.ad.ui;

import android.os.Bundle;

import com.zaldelia.lib.ad.BaseAdApplication;
import com.zaldelia.lib.ad.b.AdListener;
import com.zaldelia.lib.ad.e.AdHelper;
import com.zaldelia.lib.ad.e.AdSettings;

public abstract class EWBaseAdActivity extends EWDefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaseAdApplication.instance.isBreakEnabled() && shouldShowAds()) {
            startAds();
        }
    }

    protected void showAdIfEnabled(AdListener listener) {
        // When AdSettings reports ads disabled, nothing happens and the listener is never passed
        // on.
        if (AdSettings.instance.isAdEnabled()) {
            AdHelper.showAd(listener);
        }
    }

    protected void startAds() {
        onPrepareAds();
        AdHelper.prepareAds(this, this::runAdFlow);
    }

    /**
     * Declared as Void and returning null so that it fits as a method reference for a callback
     * that returns a value.
     */
    private Void runAdFlow() {
        onAdsReady();
        return null;
    }

    public boolean shouldShowAds() {
        return true;
    }

    public void onPrepareAds() {

    }

    public void onAdsReady() {

    }
}
