package com.zaldelia.lib.ui.util;

import android.os.SystemClock;

/**
 * Drops a second click on the same view within a short time.
 */
public class ClickFilter {
    private static final long FAST_CLICK_TIME = 500;
    private static int lastViewId = 0;
    private static long lastClickTime = 0;

    public static synchronized boolean isFastClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        if (viewId == lastViewId && now - lastClickTime < FAST_CLICK_TIME) {
            return true;
        }
        lastViewId = viewId;
        lastClickTime = now;
        return false;
    }
}
