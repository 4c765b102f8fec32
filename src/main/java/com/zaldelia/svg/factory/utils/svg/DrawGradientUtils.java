package com.zaldelia.svg.factory.utils.svg;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.gradient.LinearColor;
import com.zaldelia.svg.factory.model.gradient.RadialColor;

/**
 * Puts a piece's fill on a paint. Gradient points are in the space of the parsed paths; the
 * matrix (null = none) is the one the caller applies to those paths when drawing.
 */
public class DrawGradientUtils {

    public static void setPaintShader(Matrix matrix, Paint paint, BaseGradient gradient) {
        setPaintShader(matrix, paint, gradient, 255);
    }

    public static void setPaintShader(Matrix matrix, Paint paint, BaseGradient gradient, int alpha) {
        setPaintShader(matrix, paint, gradient, alpha, 0, 0, 0, 0);
    }

    /**
     * As the 4-argument form, with every colour darkened by the channel deltas a, r, g and b
     * (used for the outline drawn after a fill).
     */
    public static void setPaintShader(Matrix matrix, Paint paint, BaseGradient gradient, int alpha,
                                      int a, int r, int g, int b) {
        Shader shader = null;
        if (gradient.getMode() == 1) {
            LinearColor linear = (LinearColor) gradient;
            shader = new LinearGradient(linear.mStartPoint.x, linear.mStartPoint.y,
                    linear.mEndPoint.x, linear.mEndPoint.y, darken(linear.mColors, a, r, g, b),
                    linear.mPositions, linear.getShaderTileMode());
        } else if (gradient.getMode() == 2) {
            RadialColor radial = (RadialColor) gradient;
            shader = new RadialGradient(radial.mOutPoint.x, radial.mOutPoint.y, radial.mRadius,
                    darken(radial.mColors, a, r, g, b), radial.mPositions, radial.getShaderTileMode());
        }
        if (shader == null) {
            paint.setShader(null);
            paint.setColor(darken(gradient.getDefaultColor(), a, r, g, b));
        } else {
            shader.setLocalMatrix(matrix == null ? new Matrix() : matrix);
            paint.setShader(shader);
            paint.setColor(Color.BLACK);
        }
        paint.setAlpha(paint.getAlpha() * alpha / 255);
    }

    private static int[] darken(int[] colors, int a, int r, int g, int b) {
        if ((a | r | g | b) == 0) return colors;
        int[] out = new int[colors.length];
        for (int i = 0; i < colors.length; i++) out[i] = darken(colors[i], a, r, g, b);
        return out;
    }

    private static int darken(int color, int a, int r, int g, int b) {
        return Color.argb(Math.max(0, Color.alpha(color) - a), Math.max(0, Color.red(color) - r),
                Math.max(0, Color.green(color) - g), Math.max(0, Color.blue(color) - b));
    }
}
