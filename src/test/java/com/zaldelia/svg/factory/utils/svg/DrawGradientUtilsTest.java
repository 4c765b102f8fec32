/*
 * Tests DrawGradientUtils.setPaintShader on real native graphics. A gradient must set a shader
 * whose local matrix is the view matrix, and apply the given alpha. The outline form must clear
 * any earlier shader and set a solid colour lowered by the channel amounts.
 */
package com.zaldelia.svg.factory.utils.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.gradient.RadialColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Paint and Shader keep real state, so the shader matrix and colour can
 * be read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawGradientUtilsTest {

    @Test
    public void solidSetsColourGradientSetsShaderWithMatrix() {
        Paint paint = new Paint();
        Matrix view = new Matrix();
        view.setScale(3, 3);
        // A radial gradient scaled 3× with alpha 0x80.
        DrawGradientUtils.setPaintShader(view, paint,
                new RadialColor(new PointF(5, 5), 4, new int[]{Color.RED, Color.BLUE}), 0x80);
        Matrix local = new Matrix();
        assertTrue(paint.getShader().getLocalMatrix(local));
        // The shader carries the view matrix as its local matrix.
        assertEquals(view, local);
        assertEquals(0x80, paint.getAlpha());

        // The outline form darkens by the channel deltas and drops the previous shader.
        DrawGradientUtils.setPaintShader(null, paint, new BaseGradient("#808080"), 0xCC, 0, 0x10, 0x18, 0x10);
        assertNull(paint.getShader());
        // Each channel of 0x808080 drops by its amount: red 0x80-0x10=0x70, green 0x80-0x18=0x68,
        // blue 0x80-0x10=0x70. Alpha is 0xCC.
        assertEquals(Color.argb(0xCC, 0x70, 0x68, 0x70), paint.getColor());
    }
}
