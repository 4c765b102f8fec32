package com.zaldelia.utils;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class CalculationUtils {

    /**
     * @return rgb (the low 24 bits) with the given alpha
     */
    public static int setColorAlpha(int rgb, int alpha) {
        return (alpha << 24) + (rgb & 0xFFFFFF);
    }

    /**
     * @return true when both rects are given and overlap
     */
    public static boolean inScreen(RectF screen, RectF rectF) {
        return screen != null && rectF != null && RectF.intersects(screen, rectF);
    }

    public static boolean pointInPath(Path path, float x, float y) {
        return pathRegion(path).contains((int) x, (int) y);
    }

    /**
     * @return true when (x, y) is inside the path or less than tolerance px away from it
     */
    public static boolean roughPointInPath(Path path, float x, float y, float tolerance) {
        Region region = pathRegion(path);
        if (region.contains((int) x, (int) y)) {
            return true;
        }
        Rect near = new Rect((int) Math.floor(x - tolerance), (int) Math.floor(y - tolerance),
                (int) Math.ceil(x + tolerance), (int) Math.ceil(y + tolerance));
        return region.op(near, Region.Op.INTERSECT);
    }

    private static Region pathRegion(Path path) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Rect clip = new Rect();
        bounds.roundOut(clip);
        Region region = new Region();
        region.setPath(path, new Region(clip));
        return region;
    }

    /**
     * @return the four corners as left,top, right,top, right,bottom, left,bottom
     */
    public static float[] getRectFPoints(RectF r) {
        return new float[]{r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
    }

    /**
     * @return the factor that takes current to target clamped into [min, max]
     */
    public static float postScale(float current, float target, float min, float max) {
        float clamped = Math.max(min, Math.min(max, target));
        return clamped / current;
    }
}
