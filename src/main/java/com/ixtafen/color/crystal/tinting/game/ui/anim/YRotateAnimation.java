/*
 * Flips a view around its vertical center axis with a 3D camera. initialize records the center,
 * and each frame applies a Y rotation that pivots around it.
 */
package com.ixtafen.color.crystal.tinting.game.ui.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class YRotateAnimation extends Animation {
    private int centerX, centerY;
    private Camera camera = new Camera();

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Matrix matrix = t.getMatrix();
        camera.save();
        // Rotation ends at 180 degrees, and at the halfway point, 90 degrees, the view is edge-on.
        camera.rotateY(interpolatedTime * 360f / 2);
        camera.getMatrix(matrix);
        // Shifting to the center before the rotation and back after it makes the view turn around
        // its middle instead of its left edge.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        // Restoring the camera stops rotations from piling up across frames.
        camera.restore();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width /2;
        centerY = height /2;
    }
}
