/*
 * Holds one offer ad whose adapter is created, and starts loading, the first time getInstance is
 * called, forwarding adapter events to the most recently set AdListener. A close event destroys
 * the adapter before onAdClosed is reported. hasOffer, show and showTask all pass the caller's
 * showType straight to the adapter, and show, showTask and destroy log any exception instead of
 * throwing it.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.adboost.adapter.AdAdapter;
import com.ew.sdk.adboost.adapter.AdAdapterListener;
import com.ew.sdk.adboost.adapter.OfferAdapter;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;

/**
 * 类 说 明：offer广告持有类.
 */
public class OfferAd implements Ad {

  private final OfferAdapter offerAdapter;
  private AdListener adListener;


  /**
   * 单例，只能内部创建
   */
  private OfferAd() {
    offerAdapter = new OfferAdapter();
    // Loading starts as soon as the singleton is built.
    loadAd();
  }

  public static OfferAd getInstance() {
    return SingletonHolder.instance;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  @Override
  public void loadAd() {
    // Each loadAd replaces the listener and triggers another load.
    offerAdapter.setAdAdapterListener(new AdAdapterListener() {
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
        if (adListener != null && error != null) {
          adListener.onAdError(error.getErrorMessage());
        }
      }

      @Override
      public void onAdClose(AdAdapter adAdapter) {
        // Cleanup of the adapter precedes the onAdClosed callback.
        OfferAd.this.destroy();
        if (adListener != null) {
          adListener.onAdClosed();
        }
      }
    });
    offerAdapter.loadOfferAd(AppStart.mApp);
  }

  public boolean hasOffer(int showType) {
    // A static check on the adapter class; the instance's own adapter is not consulted.
    return OfferAdapter.hasOffer(showType);
  }

  public void show(int showType) {
    try {
      if (offerAdapter != null) {
        offerAdapter.show(showType);
      }
    } catch (Exception e) {
      DLog.e("offer show e", e);
    }
  }

  public void showTask(int showType) {
    try {
      if (offerAdapter != null) {
        // Same guard as show, but routes to the adapter's showTask with the same showType.
        offerAdapter.showTask(showType);
      }
    } catch (Exception e) {
      DLog.e("offer showTask e", e);
    }
  }

  @Override
  public void destroy() {
    try {
      if (offerAdapter != null) {
        offerAdapter.onDestroy();
      }
    } catch (Exception e) {
      DLog.e("offer destory e", e);
    }
  }

  @Override
  public String getPlacementId() {
    return "offer";
  }

  private static class SingletonHolder {

    /**
     * Created once, when the holder class first initializes.
     */
    private static final OfferAd instance = new OfferAd();
  }
}
