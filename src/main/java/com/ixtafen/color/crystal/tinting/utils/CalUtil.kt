/*
 * Colour and text-layout math: isLightColor weights the red, green and blue bytes by 0.299, 0.587
 * and 0.114 and treats 192 or above as light, and getTextBaselineY returns the baseline that
 * centres text vertically on centerY.
 */
package com.ixtafen.color.crystal.tinting.utils

import android.graphics.Paint

object CalUtil {
    fun isLightColor(color: Int): Boolean {
        return (color shr 16 and 0xff) * 0.299 + (color shr 8 and 0xff) * 0.587 + (color and 0xff) * 0.114 >= 192
    }

    fun getTextBaselineY(
        paint: Paint,
        centerY: Float
    ): Float {
        val fontMetrics = paint.fontMetrics
        val fontHeight = fontMetrics.bottom - fontMetrics.ascent

        return centerY - fontHeight / 2 - fontMetrics.ascent
    }
}
