/*
 * A 320x250 dp layout that receives a native ad view from NativeAdapter and forwards load, click
 * and error events to an AdListener. Unlike the singleton holders, it does not start loading in
 * the constructor, so loadAd must be called explicitly, with showAd driving display through the
 * adapter. Each time the window becomes visible, the view reports onAdShow.
 */
package com.ew.sdk.adboost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.adboost.adapter.AdAdapter;
import com.ew.sdk.adboost.adapter.AdAdapterListener;
import com.ew.sdk.adboost.adapter.NativeAdapter;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.DeviceUtil;

/**
 * ew native广告的布局
 */
public class NativeAdView extends RelativeLayout implements Ad {

  private final NativeAdapter nativeAdapter;

  private AdListener adListener;

  public NativeAdView(Context context) {
    super(context);
    nativeAdapter = new NativeAdapter();
    int width = DeviceUtil.dip2px(context, 320);
    int height = DeviceUtil.dip2px(context, 250);
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
    setLayoutParams(lp);
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  @Override
  public void loadAd() {
    nativeAdapter.setAdAdapterListener(new AdAdapterListener() {
      @Override
      public void onAdClicked(AdAdapter adAdapter) {
        if(adListener != null) {
          adListener.onAdClicked();
        }
      }

      @Override
      public void onAdLoaded(AdAdapter adAdapter, View adView) {
        // Earlier children are kept, so each successful load appends its view.
        addView(adView);
        if(adListener != null) {
          adListener.onAdLoaded();
        }
      }

      @Override
      public void onAdError(AdAdapter adAdapter, AdError error) {
        if(adListener != null) {
          adListener.onAdError(error.getErrorMessage());
        }
      }
    });
    nativeAdapter.loadNativeAd();
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    // Fires on every change to VISIBLE, so onAdShow can repeat when the window returns to the
    // front; exceptions from the listener are logged.
    if (visibility == VISIBLE) {
      try {
        if(adListener != null) {
          adListener.onAdShow();
        }
      } catch (Exception e) {
        DLog.e(e);
      }
    }
  }

  public void showAd() {
    if (nativeAdapter != null) {
      // Delegates display to the adapter; loadAd should have been called first so a view has been
      // delivered.
      nativeAdapter.showAd();
    }
  }

  @Override
  public void destroy() {
  }

  @Override
  public String getPlacementId() {
    return "native";
  }
}
