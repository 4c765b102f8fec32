package com.zaldelia.utils;

public class PointInPolygon {

    /**
     * Ray casting test of (x, y) against the polygon with vertices (xs[i], ys[i]). A point on an
     * edge or vertex counts as inside.
     */
    public static boolean pnpoly(float[] xs, float[] ys, float x, float y) {
        int n = Math.min(xs.length, ys.length);
        boolean inside = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            if (onSegment(xs[j], ys[j], xs[i], ys[i], x, y)) {
                return true;
            }
            if ((ys[i] > y) != (ys[j] > y)
                    && x < (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i]) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static boolean onSegment(float x1, float y1, float x2, float y2, float x, float y) {
        float cross = (x2 - x1) * (y - y1) - (y2 - y1) * (x - x1);
        float len = Math.abs(x2 - x1) + Math.abs(y2 - y1);
        if (Math.abs(cross) > 1e-4f * Math.max(1f, len)) {
            return false;
        }
        return x >= Math.min(x1, x2) && x <= Math.max(x1, x2) && y >= Math.min(y1, y2) && y <= Math.max(y1, y2);
    }
}
