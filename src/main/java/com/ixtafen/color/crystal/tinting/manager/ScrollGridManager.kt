/*
 * A grid layout manager that sends every smooth scroll through one shared scroller. The scroller
 * runs at 75 / densityDpi ms per pixel, which is 75 ms per inch or about 0.156 ms/px at 480 dpi,
 * with a fixed final deceleration.
 */
package com.ixtafen.color.crystal.tinting.manager

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.utils.ScreenUtils

class ScrollGridManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        mLinearScrollManager.targetPosition = position
        startSmoothScroll(mLinearScrollManager)
    }

    /**
     * Declared before the scroller property, so its value is set before the scroller is
     * constructed.
     */
    val MILLISECONDS_PER_PX: Float = 75 / (if (ScreenUtils.isPad()) context.resources.displayMetrics.densityDpi else context.resources.displayMetrics.densityDpi).toFloat()
    private val mLinearScrollManager: LinearScrollManager = LinearScrollManager(context)

    inner class LinearScrollManager(context: Context) : LinearSmoothScroller(context) {

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            return MILLISECONDS_PER_PX
        }

        // The final approach to the target always takes 500 ms, whatever the distance dx.
        override fun calculateTimeForDeceleration(dx: Int): Int {
            return 500
        }

    }
}
