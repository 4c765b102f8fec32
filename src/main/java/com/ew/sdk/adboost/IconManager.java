/*
 * Places one shared icon ad over activity windows. onCreate adds a full-screen, transparent,
 * bottom-gravity RelativeLayout to the activity's decor view and records it under the activity's
 * hash code. showIcon must come after onCreate, because it adds the icon to that recorded layout,
 * and onDestroy removes and forgets the layout. The icon view is created once with the application
 * context and reused, and clicks go to the most recently passed IconClickListener.
 */
package com.ew.sdk.adboost;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.adboost.listener.IconClickListener;
import com.ew.sdk.plugin.AppStart;
import com.ew.sdk.utils.DLog;

/**
 * 说 明：icon广告的管理
 */
public final class IconManager {

  /**
   * Holds one overlay per activity, keyed by Activity.hashCode().
   */
  private final SparseArray<RelativeLayout> iconLayoutMap;
  private IconAdView adIcon;
  private IconClickListener adListener;

  private IconManager() {
    iconLayoutMap = new SparseArray<>();
  }

  public static IconManager getInstance() {
    return SingletonHolder.instance;
  }

  public void onCreate(Activity activity) {
    int hashCode = activity.hashCode();
    // A repeated onCreate for the same activity adds no second overlay.
    if (iconLayoutMap.indexOfKey(hashCode) < 0) {
      RelativeLayout layout = new RelativeLayout(activity);
      // must be transparent!!!
      layout.setBackgroundColor(Color.TRANSPARENT);
      // IconAdView.showAd measures its negative translationY from this bottom edge.
      layout.setGravity(Gravity.BOTTOM);
      ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
      decorView.addView(layout, lp);
      iconLayoutMap.put(hashCode, layout);
    }

  }

  public void onDestroy(Activity activity) {
    int hashCode = activity.hashCode();
    if (iconLayoutMap.indexOfKey(hashCode) > -1) {
      RelativeLayout layout = iconLayoutMap.get(hashCode);
      // Children are removed first, so the shared icon is detached along with the overlay.
      layout.removeAllViews();
      if (layout.getParent() != null) {
        ViewGroup decorView = (ViewGroup) layout.getParent();
        decorView.removeView(layout);
      }
      iconLayoutMap.remove(hashCode);
    }
  }

  public void showIcon(Activity activity, int width, int height, int x, int y, IconClickListener adClickListener) {
    try {
      DLog.d("adboost", "icon", null, "showIcon");
      // The listener is stored before the null check, so even a null activity replaces the
      // previous listener.
      adListener = adClickListener;
      if (activity == null) {
        return;
      }
      if (adIcon == null) {
        // The application context keeps the shared view from holding on to any one activity.
        adIcon = new IconAdView(AppStart.mApp);
        adIcon.setAdListener(createListener());
      }
      adIcon.loadAd();
      // If onCreate was not called for this activity, get returns null; if the icon still has a
      // parent, addView throws IllegalStateException. In both cases the exception is caught and
      // logged below.
      iconLayoutMap.get(activity.hashCode()).addView(adIcon);
      adIcon.showAd(width, height, x, y);
    } catch (Exception e) {
      DLog.e("showIcon e", e);
    }
  }

  private AdListener createListener() {
    return new AdListener() {
      @Override
      public void onAdClicked() {
        if (adListener != null) {
          adListener.onIconClick();
        }

      }

      @Override
      public void onAdError(String errorMsg) {

      }

      @Override
      public void onAdLoaded() {

      }

    };

  }

  public void hideIcon() {
    clearIcon();
  }

  private void clearIcon() {
    // Only detaches the view, which triggers IconAdView.onDetachedFromWindow and stops its
    // reloads; the instance stays for reuse.
    if (adIcon != null && adIcon.getParent() != null) {
      ViewGroup parentView = (ViewGroup) ((IconAdView) adIcon).getParent();
      if (null != parentView) {
        parentView.removeView((IconAdView) adIcon);
      }
    }
  }

  public boolean hasIcon() {
    try{
      // Any exception from the adapter check is logged and reported as false.
      return IconAdView.hasIcon();
    }catch (Exception e){
      DLog.e("hasIcon error",e);
      return false;
    }
  }

  private static class SingletonHolder {

    private static final IconManager instance = new IconManager();
  }
}
