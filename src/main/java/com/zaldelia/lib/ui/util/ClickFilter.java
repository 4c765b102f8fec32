package com.zaldelia.lib.ui.util;

import com.zaldelia.utils.ClickEventUtils;

/**
 * Drops a second click on the same view within a short time (the rule of ClickEventUtils.doubleEventView).
 */
public class ClickFilter {
    public static boolean isFastClick(int viewId) {
        return ClickEventUtils.doubleEventView(viewId);
    }
}
