/*
 * Converts dp to pixels by display density, and treats a smallest width of 600dp or more as a
 * tablet.
 */
package com.zaldelia.lib.ui.util

import android.content.Context

object DimensionUtil {
    val converter: DimensionUtil
        get() = this

    fun dpToPx(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
}
