/*
 * A LinearLayoutManager that sends smoothScrollToPosition through one reused PagerSmoothScroller,
 * whose speed comes from the manager's speedPerPixel. It also holds a single page listener, which
 * MaskIndicator registers to learn the current page.
 */
package com.zaldelia.lib.ui.view.indicator

import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A [LinearLayoutManager] with a page listener and a custom smooth scroller.
 */
class PagerLinearManager protected constructor() : LinearLayoutManager(null) {

    private var speedPerPixel: Float = 0f
    private lateinit var smoothScroller: PagerSmoothScroller
    private var pageListener: OnPageChangeListener? = null
    private var position = 0

    fun getSpeedPerPixel(): Float = speedPerPixel

    fun setPageListener(listener: OnPageChangeListener) {
        this.pageListener = listener
        // Registration reports the stored position at once, without waiting for a page change.
        listener.onPageChanged(this.position)
    }

    interface OnPageChangeListener {
        fun onPageChanged(position: Int)
    }

    inner class PagerSmoothScroller protected constructor() : LinearSmoothScroller(null) {
        protected lateinit var owner: PagerLinearManager

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            // Ignores displayMetrics, so the scroll speed does not depend on screen density.
            return owner.getSpeedPerPixel()
        }
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        // smoothScroller must be initialized before this call, as it is lateinit.
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    companion object
}
