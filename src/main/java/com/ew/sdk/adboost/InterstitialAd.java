/*
 * Holds one interstitial ad whose adapter is created, and starts loading with AppStart's
 * application context, the first time getInstance is called. Adapter events are forwarded to the
 * most recently set AdListener. A close event first destroys the adapter and then reports
 * onAdClosed. show and destroy catch and log adapter exceptions, and hasInterstitial asks the
 * adapter class statically by placement id.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.adboost.adapter.AdAdapter;
import com.ew.sdk.adboost.adapter.AdAdapterListener;
import com.ew.sdk.adboost.adapter.InterstitialAdapter;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;

/**
 * 类 说 明：插屏广告持有类.
 */
public class InterstitialAd implements Ad {

  private final InterstitialAdapter interstitialAdapter;
  private AdListener adListener;


  /**
   * 单例，只能内部创建
   */
  private InterstitialAd() {
    interstitialAdapter = new InterstitialAdapter();
    // Loading starts during singleton creation, before any listener can be set, so early events
    // may go unreported.
    loadAd();
  }

  public static InterstitialAd getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * Interstitial广告是否准备好.
   * @return true 准备好,false 没有准备好
   */
  public static boolean hasInterstitial(String pid) {
    return InterstitialAdapter.hasInterstitial(pid);
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  @Override
  public void loadAd() {
    // Each loadAd replaces the adapter listener before starting a new load.
    interstitialAdapter.setAdAdapterListener(new AdAdapterListener() {
      @Override
      public void onAdClicked(AdAdapter adAdapter) {
        if (adListener != null) {
          adListener.onAdClicked();
        }
      }

      @Override
      public void onAdLoaded(AdAdapter adAdapter) {
        if (adListener != null) {
          adListener.onAdLoaded();
        }
      }

      @Override
      public void onAdError(AdAdapter adAdapter, AdError error) {
        // Errors with a null error object are dropped.
        if (adListener != null && error != null) {
          adListener.onAdError(error.getErrorMessage());
        }
      }

      @Override
      public void onAdShow(AdAdapter adAdapter) {
        if(adListener != null) {
          adListener.onAdShow();
        }
      }

      @Override
      public void onAdClose(AdAdapter adAdapter) {
        // Adapter cleanup runs before the app hears onAdClosed.
        InterstitialAd.this.destroy();
        if (adListener != null) {
          adListener.onAdClosed();
        }
      }
    });
    interstitialAdapter.loadInterstitialAd(AppStart.mApp);
  }

  public void show(String pid) {
    try {
      if (interstitialAdapter != null) {
        // pid selects the placement to show; exceptions are logged, not passed to the caller.
        interstitialAdapter.show(pid);
      }
    } catch (Exception e) {
      DLog.e("Interstitial show e", e);
    }
  }

  @Override
  public void destroy() {
    try {
      if (interstitialAdapter != null) {
        interstitialAdapter.onDestroy();
      }
    } catch (Exception e) {
      DLog.e("interstitial destory e", e);
    }
  }

  @Override
  public String getPlacementId() {
    return "interstitial";
  }

  private static class SingletonHolder {

    /**
     * Created lazily and once, when the holder class first initializes.
     */
    private static final InterstitialAd instance = new InterstitialAd();
  }
}
