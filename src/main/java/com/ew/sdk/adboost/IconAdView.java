/*
 * A 60x60 dp layout that hosts an icon ad view supplied by IconAdapter and reloads it
 * periodically. While the view is attached or focused, a Handler posts a runnable that first fires
 * after 5 s, loads an ad, and then reschedules itself using the icon gap from AdConfig. Detaching
 * or losing focus removes any pending runs. Each loaded view replaces the previous children and
 * marks the view ready, and showAd places and sizes it using translation.
 */
package com.ew.sdk.adboost;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.adboost.adapter.AdAdapter;
import com.ew.sdk.adboost.adapter.AdAdapterListener;
import com.ew.sdk.adboost.adapter.IconAdapter;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.adboost.model.AdConfig;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DeviceUtil;
import com.ew.sdk.utils.ViewHelper;

/**
 * ew icon的布局
 */
public class IconAdView extends RelativeLayout implements Ad {

  private final IconAdapter iconAdapter;
  /**
   * Handler() binds to the looper of the thread that constructs the view, so construction must
   * happen on a looper thread, normally the main thread.
   */
  private final Handler handler = new Handler();
  private final Runnable runnable = new Runnable() {
    @Override
    public void run() {
      loadAd();
      // The configured gap is in seconds; for example, 30 becomes 30000 ms.
      int gap = AdConfig.getInstance().getGapByType("icon") * 1000;
      handler.postDelayed(this, gap);
    }
  };

  private AdListener adListener;
  /**
   * Cleared when each load starts and set once a view arrives.
   */
  private boolean isReady;

  public IconAdView(Context context) {
    super(context);
    iconAdapter = new IconAdapter();
    int width = DeviceUtil.dip2px(context, 60);
    int height = DeviceUtil.dip2px(context, 60);
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
    setLayoutParams(lp);
  }

  public static boolean hasIcon() {
    return IconAdapter.hasIcon();
  }

  public static void adClick() {
    IconAdapter.adIconClick();
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  @Override
  public void loadAd() {
    isReady = false;
    iconAdapter.setAdAdapterListener(new AdAdapterListener() {
      @Override
      public void onAdClicked(AdAdapter adAdapter) {
        if (adListener != null) {
          adListener.onAdClicked();
        }
      }

      @Override
      public void onAdLoaded(AdAdapter adAdapter, View adView) {
        // The old icon is removed first, so only one ad view stays inside.
        removeAllViews();
        IconAdView.this.addView(adView);
        isReady = true;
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
    });
    iconAdapter.loadIconAd(getContext());
  }

  private void stop() {
    handler.removeCallbacks(runnable);
  }

  private void start() {
    // The first reload comes 5 s after start.
    handler.postDelayed(runnable, 5000L);
  }

  public void showAd(int width, int height, int x, int y) {

    int screenWidth = DeviceUtil.getWidthPixels(AppStart.mApp);
    int screenHeight = DeviceUtil.getHeightPixels(AppStart.mApp);

    int newX = 0;
    int newY = 0;

    // With y of -1 the icon is centered vertically, using a negative translation that lifts it
    // from the bottom of the bottom-gravity overlay; a 1920 px screen and a height of 180 give
    // (180-1920)/2 = -870.
    if (y == -1) {
      newY = (int) ((height - screenHeight) / 2.0f);
    } else {
      // Otherwise y counts upward from the bottom, which is why it is negated.
      newY = -y;
    }

    if (x == -1) {
      // With x of -1 the icon is centered horizontally: a 1080 px screen and a width of 180 give
      // 450.
      newX = (int) ((screenWidth - width) / 2.0f);
    } else {
      newX = x;
    }

    // 移动到任意位置,采用translation方式
    ViewHelper.setTranslationX(this, newX);
    ViewHelper.setTranslationY(this, newY);

    // Width and height are in pixels and overwrite the 60 dp size set in the constructor.
    ViewGroup.LayoutParams lp = getLayoutParams();
    lp.width = width;
    lp.height = height;
    setLayoutParams(lp);

  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    this.stop();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    this.start();
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    // Gaining focus restarts the periodic reloads and losing focus pauses them.
    if (hasWindowFocus) {
      this.start();
    } else {
      this.stop();
    }
  }

  @Override
  public void destroy() {
  }

  @Override
  public String getPlacementId() {
    return "icon";
  }
}
