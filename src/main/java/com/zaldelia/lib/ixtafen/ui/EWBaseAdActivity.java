/*
 * Activity base that may show an interstitial ad as soon as it is created. This happens when the
 * application's init flag is on and shouldShowAd agrees. Subclasses hook in through prepareAd,
 * which runs just before the interstitial is requested, and onAdDismissed, which runs when it
 * closes.
 */
package com.zaldelia.lib.ixtafen.ui;

import android.os.Bundle;

import com.zaldelia.lib.ixtafen.IxtafenApplication;
import com.zaldelia.lib.ixtafen.callback.AdCallback;
import com.zaldelia.lib.ixtafen.ad.AdConfig;
import com.zaldelia.lib.ixtafen.ad.AdManager;

abstract public class EWBaseAdActivity extends EWDefaultActivity {

    public void prepareAd() {
    }

    public boolean shouldShowAd() {
        return true;
    }

    public void onAdDismissed() {
    }

    protected void showAd(final AdCallback callback) {
        // Only showAd checks AdConfig; showInterstitial requests its ad without this check.
        if (AdConfig.INSTANCE.isEnabled()) {
            AdManager.showAd(callback);
        }
    }

    protected void showInterstitial() {
        prepareAd();
        AdManager.showInterstitialAd(this, this::onInterstitialClosed);
    }

    /**
     * Typed as returning Void so it can be passed as a value-returning callback; it always returns
     * null.
     */
    private Void onInterstitialClosed() {
        onAdDismissed();
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (((IxtafenApplication) getApplication()).isUmengInitEnabled() && shouldShowAd()) {
            showInterstitial();
        }
    }
}
