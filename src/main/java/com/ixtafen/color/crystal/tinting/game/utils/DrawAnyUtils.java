/*
 * Static drawing helpers for gradient backgrounds. drawBackgroundColor fills a rounded rectangle
 * with a solid color, a linear gradient or a radial gradient, chosen by the gradient's mode. The
 * setPaintShader overloads pass their arguments straight to DrawGradientUtils.setPaintShader.
 */
package com.ixtafen.color.crystal.tinting.game.utils;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.gradient.LinearColor;
import com.zaldelia.svg.factory.model.gradient.RadialColor;
import com.zaldelia.svg.factory.utils.svg.DrawGradientUtils;

public class DrawAnyUtils {

    /**
     * Draws with square corners by passing a corner radius of 0.
     */
    public static void drawBackgroundColor(Canvas canvas, Paint drawPaint, BaseGradient backgroundGradient, RectF rect) {
        drawBackgroundColor(canvas, drawPaint, backgroundGradient, rect, 0);
    }

    public static void setPaintShader(Matrix matrix, Paint paint, BaseGradient baseGradient) {
        DrawGradientUtils.setPaintShader(matrix, paint, baseGradient);
    }

    /**
     * fillet is used as both the x and y corner radius of drawRoundRect.
     */
    public static void drawBackgroundColor(Canvas canvas, Paint drawPaint, BaseGradient backgroundGradient, RectF rect, int fillet) {
        // A null gradient or an empty rect draws nothing. A mode other than 0, 1 or 2 also falls
        // through every branch and draws nothing.
        if (backgroundGradient == null || rect.isEmpty()) {
            return;
        }
        // mode 0: solid color, 1: linear gradient, 2: radial gradient
        if (backgroundGradient.getMode() == 0) {
            drawPaint.setShader(null);
            drawPaint.setColor(backgroundGradient.getDefaultColor());
            canvas.drawRoundRect(rect, fillet, fillet, drawPaint);
        } else if (backgroundGradient.getMode() == 1) {
            // The cast relies on mode 1 being used only by LinearColor instances; any other class
            // in this mode throws ClassCastException.
            LinearColor linearColor = (LinearColor) backgroundGradient;
            // The start and end points are multiplied by the rect's width and height without
            // adding rect.left or rect.top. For example, start (0,0), end (0,1) and a 200 by 100
            // rect give a vertical gradient from (0,0) to (0,100).
            float startX = linearColor.mStartPoint.x * rect.width();
            float startY = linearColor.mStartPoint.y * rect.height();
            float stopX = linearColor.mEndPoint.x * rect.width();
            float stopY = linearColor.mEndPoint.y * rect.height();
            Shader shader = new LinearGradient(startX, startY, stopX, stopY, linearColor.mColors, linearColor.mPositions, linearColor.getShaderTileMode());
            drawPaint.setShader(shader);
            canvas.drawRoundRect(rect, fillet, fillet, drawPaint);
            // The shader is reset after drawing so a reused paint does not carry the gradient into
            // later draws.
            drawPaint.setShader(null);
        } else if (backgroundGradient.getMode() == 2) {
            RadialColor radialColor = (RadialColor) backgroundGradient;
            // Unlike the linear case, the centre and radius are used as stored, without scaling to
            // the rect.
            float cx = radialColor.mOutPoint.x;
            float cy = radialColor.mOutPoint.y;
            float radius = radialColor.mRadius;
            Shader shader = new RadialGradient(cx, cy, radius, radialColor.mColors, radialColor.mPositions, radialColor.getShaderTileMode());
            drawPaint.setShader(shader);
            canvas.drawRoundRect(rect, fillet, fillet, drawPaint);
            drawPaint.setShader(null);
        }
    }

    public static void setPaintShader(Matrix matrix, Paint paint, BaseGradient baseGradient, int alpha) {
        DrawGradientUtils.setPaintShader(matrix, paint, baseGradient, alpha);
    }

    public static void setPaintShader(Matrix matrix, Paint paint, BaseGradient baseGradient, int alpha, int a, int r, int g, int b) {
        DrawGradientUtils.setPaintShader(matrix, paint, baseGradient, alpha, a, r, g, b);
    }
}
