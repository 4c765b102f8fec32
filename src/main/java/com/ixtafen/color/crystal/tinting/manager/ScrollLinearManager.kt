/*
 * A linear layout manager that sends every smooth scroll through one shared scroller running at 50
 * / densityDpi ms per pixel, which is 50 ms per inch. At 320 dpi that is about 0.156 ms/px, so
 * 1000 px takes roughly 156 ms. Deceleration timing is left to LinearSmoothScroller.
 */
package com.ixtafen.color.crystal.tinting.manager

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.utils.ScreenUtils

class ScrollLinearManager(context: Context, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        mLinearScrollManager.targetPosition = position
        startSmoothScroll(mLinearScrollManager)
    }

    /**
     * Initialized ahead of the scroller property, so the speed is set before the scroller exists.
     */
    val MILLISECONDS_PER_PX: Float = 50 / (if (ScreenUtils.isPad()) context.resources.displayMetrics.densityDpi else context.resources.displayMetrics.densityDpi).toFloat()
    private val mLinearScrollManager: LinearScrollManager = LinearScrollManager(context)

    inner class LinearScrollManager(context: Context) : LinearSmoothScroller(context) {

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            return MILLISECONDS_PER_PX
        }


    }
}
