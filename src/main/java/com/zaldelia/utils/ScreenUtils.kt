package com.zaldelia.utils

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * Screen size and density of the app's display. Before [init] the system resources answer.
 */
object ScreenUtils {
    private var resources: Resources? = null

    private val metrics: DisplayMetrics
        get() = (resources ?: Resources.getSystem()).displayMetrics

    @JvmStatic
    fun init(context: Context) {
        resources = (context.applicationContext ?: context).resources
    }

    @JvmStatic
    fun getScreenWidth(): Int = metrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = metrics.heightPixels

    val screenWidth: Int
        @JvmName("screenWidthValue") get() = getScreenWidth()

    val screenHeight: Int
        @JvmName("screenHeightValue") get() = getScreenHeight()

    /**
     * Tablet layout: the smallest screen width is at least 600 dp.
     */
    @JvmStatic
    fun isPad(): Boolean = (resources ?: Resources.getSystem()).configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    fun dip2px(dp: Float): Float = dp * metrics.density
}
