package com.zaldelia.utils;

import android.os.SystemClock;

/**
 * Filters repeated clicks by view id.
 */
public class ClickEventUtils {
    private static final long DOUBLE_EVENT_TIME = 500;
    private static int lastEventId = 0;
    private static long lastEventTime = 0;
    private static int lastClickId = 0;
    private static long lastClickTime = 0;

    /**
     * @return true when the same view was accepted less than 500 ms ago (the click is to be dropped)
     */
    public static synchronized boolean doubleEventView(int viewId) {
        long now = SystemClock.elapsedRealtime();
        if (viewId == lastEventId && now - lastEventTime < DOUBLE_EVENT_TIME) {
            return true;
        }
        lastEventId = viewId;
        lastEventTime = now;
        return false;
    }

    /**
     * @return true when called for the same id within windowMs of the previous call (which then starts over),
     * else records this call and returns false
     */
    public static synchronized boolean doubleClickView(int id, long windowMs) {
        long now = SystemClock.elapsedRealtime();
        if (id == lastClickId && now - lastClickTime < windowMs) {
            lastClickId = 0;
            lastClickTime = 0;
            return true;
        }
        lastClickId = id;
        lastClickTime = now;
        return false;
    }
}
