/*
 * Holds one "more" ad whose adapter is created, and starts loading, the first time getInstance is
 * called, forwarding adapter events to the most recently set AdListener. A close event destroys
 * the adapter before onAdClosed is reported. hasMore requires both self-ad data for the "more"
 * placement and a ready adapter. show and destroy log exceptions instead of throwing them.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.adboost.adapter.AdAdapter;
import com.ew.sdk.adboost.adapter.AdAdapterListener;
import com.ew.sdk.adboost.adapter.MoreAdapter;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;

/**
 * 类 说 明：更多广告持有类.
 */
public class MoreAd implements Ad {

  private final MoreAdapter moreAdapter;
  private AdListener adListener;


  /**
   * 单例，只能内部创建
   */
  private MoreAd() {
    moreAdapter = new MoreAdapter();
    // Loading begins in the constructor, before a listener can be attached.
    loadAd();
  }

  public static MoreAd getInstance() {
    return SingletonHolder.instance;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }



  @Override
  public void loadAd() {
    // Each call swaps in a fresh adapter listener and starts a new load.
    moreAdapter.setAdAdapterListener(new AdAdapterListener() {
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
          // Sends error.toString() rather than getErrorMessage(), so the text format can differ
          // from the other holders.
          adListener.onAdError(error.toString());
        }
      }

      @Override
      public void onAdClose(AdAdapter adAdapter) {
        // Adapter cleanup happens before the listener is told the ad closed.
        MoreAd.this.destroy();
        if (adListener != null) {
          adListener.onAdClosed();
        }
      }
    });
    moreAdapter.loadMoreAd(AppStart.mApp);
  }

  public boolean hasMore() {
    // Both checks must pass: DataAdapter must have self-ad data for "more", queried with null as
    // the second argument, and MoreAdapter must report ready.
    return DataAdapter.hasSelfAd("more",null) && MoreAdapter.hasMore();
  }

  public void show() {
    try {
      if (moreAdapter != null) {
        moreAdapter.show();
      }
    } catch (Exception e) {
      DLog.e("more show e", e);
    }
  }

  @Override
  public void destroy() {
    try {
      if (moreAdapter != null) {
        moreAdapter.onDestroy();
      }
    } catch (Exception e) {
      DLog.e("more destory e", e);
    }
  }

  @Override
  public String getPlacementId() {
    return "more";
  }

  private static class SingletonHolder {

    /**
     * Holder idiom gives one lazily created instance.
     */
    private static final MoreAd instance = new MoreAd();
  }
}
