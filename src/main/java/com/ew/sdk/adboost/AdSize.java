/*
 * Describes banner slot sizes in dp and converts them to pixels for the current screen. Fixed
 * sizes are multiplied by the device density. SMART_BANNER's width of -1 is returned unchanged,
 * and its height of -2 switches to a height chosen from the screen's shorter side.
 */
package com.ew.sdk.adboost;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.ew.sdk.utils.DeviceUtil;

/**
 * 说 明:banner广告尺寸管理类.
 */
public final class AdSize {

  public static final AdSize BANNER = new AdSize(320, 50);
  /**
   * -1 and -2 are markers checked by the getters, not dp values.
   */
  public static final AdSize SMART_BANNER = new AdSize(-1, -2);
  public static final AdSize MEDIUM_RECTANGLE = new AdSize(320, 250);

  private final int width;  // 广告位宽度
  private final int height;

  private AdSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  private static int getAdaptiveHeight(Context context) {
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    // The shorter side is used, so the result stays the same when the screen rotates.
    int sw = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
    int dpWidth = (int) (sw / dm.density);

    // 按屏幕短边的dp宽度决定广告高度
    int dpHeight = 50;
    // A short side of 411 dp gives 50 dp, 600 gives 60 and 800 gives 90; below 320 the default of
    // 50 is kept.
    if (dpWidth >= 320 && dpWidth < 468) {
      dpHeight = 50;
    } else if (dpWidth >= 468 && dpWidth < 728) {
      dpHeight = 60;
    } else if (dpWidth >= 728) {
      dpHeight = 90;
    }

    // Converts back to pixels: at density 2.625, 50 dp becomes 131.25, which truncates to 131 px.
    return (int) (dpHeight * dm.density);
  }

  public static int getOrientation(Context context) {
    Configuration cfg = context.getResources().getConfiguration();
    return cfg.orientation;
  }

  /**
   * 获取广告的高度(像素px)
   * @return 广告的高度（像素px）
   */
  public int getHeightInPixels(Context context) {
    return height != -2 ? (int) (height * DeviceUtil.getDensity(context))
        : getAdaptiveHeight(context);
  }

  /**
   * 获取广告的宽度(像素px)
   * @return 广告位宽度（像素px）
   */
  public int getWidthInPixels(Context context) {
    // -1 passes through unchanged, so callers get -1 for SMART_BANNER instead of a pixel width.
    return width != -1 ? (int) (width * DeviceUtil.getDensity(context))
        : -1;
  }
}
