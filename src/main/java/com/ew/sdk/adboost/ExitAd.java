/*
 * Holds a single exit ad, created on the first call to getInstance, whose constructor builds the
 * adapter and starts loading with AppStart's application context. Adapter callbacks are forwarded
 * to whichever ExitListener was set most recently, and callbacks that fire before any listener is
 * set are dropped. show only delegates to the adapter and logs any exception instead of throwing
 * it.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.adboost.adapter.AdAdapter;
import com.ew.sdk.adboost.adapter.ExitAdapter;
import com.ew.sdk.adboost.adapter.ExitAdapterListener;
import com.ew.sdk.adboost.listener.ExitListener;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;

/**
 * 类 说 明：退出广告持有类.
 */
public class ExitAd implements Ad {

  public boolean hasShowExit;
  private final ExitAdapter exitAdapter;
  private ExitListener exitListener;

  /**
   * 单例，只能内部创建
   */
  private ExitAd() {
    exitAdapter = new ExitAdapter();
    // Loading starts here, so it runs once when the holder class initializes.
    loadAd();
  }

  public static ExitAd getInstance() {
    return SingletonHolder.instance;
  }

  public void setAdListener(ExitListener adListener) {
    exitListener = adListener;
  }

  public void show() {
    try {
      if (exitAdapter != null) {
        exitAdapter.show();
      }
    } catch (Exception e) {
      DLog.e("Interstitial show e", e);
    }
  }

  @Override
  public void loadAd() {
    // Each call replaces the adapter listener and then starts a new load.
    exitAdapter.setExitAdapterListener(new ExitAdapterListener() {
      @Override
      public void onAdLoaded(AdAdapter adAdapter) {
        // ExitAdapterListener is a class, so its own onAdLoaded handling runs before the event is
        // forwarded.
        super.onAdLoaded(adAdapter);
        if(exitListener != null) {
          exitListener.onAdLoaded();
        }
      }

      @Override
      public void onExitClicked(AdAdapter adAdapter) {
        if(exitListener != null) {
          exitListener.onExit();
        }
      }

      @Override
      public void onNoClicked(AdAdapter adAdapter) {
        if(exitListener != null) {
          exitListener.onNo();
        }
      }

      @Override
      public void onAdClicked(AdAdapter adAdapter) {
        if(exitListener != null) {
          exitListener.onAdClicked();
        }
      }

      @Override
      public void onAdError(AdAdapter adAdapter, AdError error) {
        // An error callback that carries a null error is not forwarded.
        if(exitListener != null && error != null) {
          exitListener.onAdError(error.getErrorMessage());
        }
      }

    });
    exitAdapter.loadExitAd(AppStart.mApp);
  }

  @Override
  public void destroy() {

  }

  @Override
  public String getPlacementId() {
    // Reports the same placement id as InterstitialAd.
    return "interstitial";
  }

  private static class SingletonHolder {

    /**
     * Holder idiom: the JVM initializes this class on the first getInstance call and only once,
     * even with concurrent callers.
     */
    private static final ExitAd instance = new ExitAd();
  }
}
