/*
 * Checks pnpoly on a concave L-shaped polygon given as parallel x and y arrays, including points
 * lying exactly on its boundary.
 */
package com.zaldelia.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PointInPolygonTest {
    // a concave "L": (0,0) (4,0) (4,1) (1,1) (1,4) (0,4)
    private final float[] xs = {0, 4, 4, 1, 1, 0};
    private final float[] ys = {0, 0, 1, 1, 4, 4};

    @Test
    public void insideOutsideAndOnTheEdge() {
        assertTrue(PointInPolygon.pnpoly(xs, ys, 0.5f, 3f));
        assertTrue(PointInPolygon.pnpoly(xs, ys, 3f, 0.5f));
        // (3,3) lies inside the bounding box but not inside the L, so it must test false.
        assertFalse(PointInPolygon.pnpoly(xs, ys, 3f, 3f));   // in the notch
        assertFalse(PointInPolygon.pnpoly(xs, ys, 5f, 0.5f));
        // Boundary points, whether on an edge or on the inner corner, are expected to count as
        // inside.
        assertTrue(PointInPolygon.pnpoly(xs, ys, 4f, 0.5f));  // right edge
        assertTrue(PointInPolygon.pnpoly(xs, ys, 1f, 1f));    // inner corner
        assertTrue(PointInPolygon.pnpoly(xs, ys, 0.5f, 4f));  // top edge
    }
}
