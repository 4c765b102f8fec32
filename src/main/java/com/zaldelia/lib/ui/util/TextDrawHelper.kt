package com.zaldelia.lib.ui.util

import android.graphics.Paint

object TextDrawHelper {
    /** The baseline that centres the paint's text vertically on centerY. */
    fun getBaseline(paint: Paint, centerY: Float): Float {
        val metrics = paint.fontMetrics
        return centerY - (metrics.ascent + metrics.descent) / 2
    }
}
