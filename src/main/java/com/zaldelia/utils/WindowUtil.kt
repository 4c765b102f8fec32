package com.zaldelia.utils

import android.content.res.Resources
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import java.util.WeakHashMap

object WindowUtil {
    private var systemMenuHeight = -1
    private val originalTopPadding = WeakHashMap<View, Int>()

    /**
     * Colours the status bar; with [layoutUnderStatusBar] the content is laid out beneath it.
     */
    @Suppress("DEPRECATION")
    fun fixWindow(
        window: Window,
        statusBarColor: Int,
        layoutUnderStatusBar: Boolean,
        lightStatusBar: Boolean = false,
        hideNavigation: Boolean = false
    ) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = statusBarColor
        var flags = window.decorView.systemUiVisibility
        val under = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        flags = if (layoutUnderStatusBar) flags or under else flags and under.inv()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = if (lightStatusBar) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        val hide = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        flags = if (hideNavigation) flags or hide else flags and hide.inv()
        window.decorView.systemUiVisibility = flags
    }

    /**
     * Stores the status bar height measured by the caller.
     */
    fun setSystemMenuHeight(height: Int) {
        systemMenuHeight = height
    }

    /**
     * @return the stored status bar height, else the system's status_bar_height
     */
    fun getSystemMenuHeight(): Int {
        if (systemMenuHeight >= 0) {
            return systemMenuHeight
        }
        val res = Resources.getSystem()
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /**
     * Pads the view's top by the status bar height. Calling it again re-applies the current height
     * to the view's original padding.
     */
    fun fixPageMenuHeight(view: View?) {
        if (view == null) return
        val top = originalTopPadding.getOrPut(view) { view.paddingTop }
        view.setPadding(view.paddingLeft, top + getSystemMenuHeight(), view.paddingRight, view.paddingBottom)
    }
}
