/*
 * Builds a polygon piece whose edge list is derived once, in the constructor, from the flat vertex
 * array, closing the outline by joining the last vertex back to the first.
 */
package com.zaldelia.svg.factory.model.svg;

import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.model.PointLine;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon piece. linePoints holds the vertices x0,y0,x1,y1,… and lineList the n edges of the
 * closed outline, both in parsed space.
 */
public class SvgPolygonBean extends SvgBaseBean {
    private final float[] linePoints;
    private final List<PointLine> lineList;

    public SvgPolygonBean(int position, String svgType, Path path, BaseGradient baseGradient,
                          PointF gCenterPoint, String tip, float textMaxWidth, float[] linePoints) {
        super(position, svgType, path, baseGradient, gCenterPoint, tip, textMaxWidth);
        // The array is kept as given, while lineList gets fresh PointF copies, so later writes to
        // the array change getLinePoints but not the edges.
        this.linePoints = linePoints;
        // An odd trailing value is ignored, and an empty array gives an empty list without
        // reaching the modulo.
        int count = linePoints.length / 2;
        lineList = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // With 3 points (6 floats), i = 2 gives next = 0, so the edges are 0→1, 1→2 and 2→0.
            int next = (i + 1) % count;
            lineList.add(new PointLine(new PointF(linePoints[2 * i], linePoints[2 * i + 1]),
                    new PointF(linePoints[2 * next], linePoints[2 * next + 1])));
        }
    }

    public float[] getLinePoints() {
        return linePoints;
    }

    public List<PointLine> getLineList() {
        return lineList;
    }
}
