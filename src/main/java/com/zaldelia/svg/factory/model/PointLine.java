package com.zaldelia.svg.factory.model;

import android.graphics.PointF;

/**
 * One edge of a polygon piece, from point1 to point2, in parsed (matrix-mapped) space.
 */
public class PointLine {
    public PointF point1;
    public PointF point2;

    public PointLine(PointF point1, PointF point2) {
        this.point1 = point1;
        this.point2 = point2;
    }
}
