package com.zaldelia.utils;

import android.view.View;

/**
 * Gesture tests on window coordinates (as seen by dispatchTouchEvent).
 */
public class EventUtils {
    private static final double TAN_30 = Math.tan(Math.toRadians(30));
    private static final double TAN_60 = Math.tan(Math.toRadians(60));

    private static float slop() {
        return ScreenUtils.dip2px(8f);
    }

    /**
     * @return true when (x, y) lies inside the view's rectangle in its window
     */
    public static boolean isViewAction(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    /**
     * @return true for a move of at least the slop vertically, within 30° of the vertical
     */
    public static boolean isVerticalMove(float x1, float y1, float x2, float y2) {
        float dx = Math.abs(x2 - x1);
        float dy = Math.abs(y2 - y1);
        return dy >= slop() && dx <= dy * TAN_30;
    }

    /**
     * @return true for a move of at least the slop vertically, between 30° and 60° from the vertical
     */
    public static boolean isVerticalBevel(float x1, float y1, float x2, float y2) {
        float dx = Math.abs(x2 - x1);
        float dy = Math.abs(y2 - y1);
        return dy >= slop() && dx > dy * TAN_30 && dx <= dy * TAN_60;
    }

    /**
     * @return true while the finger has moved less than the slop (a press may still become long)
     */
    public static boolean isLongPress(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1) < slop();
    }
}
