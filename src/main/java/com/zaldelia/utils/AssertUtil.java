package com.zaldelia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Checks made before touching views from a callback.
 */
public class AssertUtil {

    /**
     * @return true when ctx is null or is (or wraps) an Activity that is finishing or destroyed
     */
    public static boolean activityDestroy(Context ctx) {
        if (ctx == null) {
            return true;
        }
        Context c = ctx;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == null || base == c) {
                break;
            }
            c = base;
        }
        if (c instanceof Activity) {
            Activity activity = (Activity) c;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }
}
