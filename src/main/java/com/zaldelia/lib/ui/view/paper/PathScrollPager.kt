/*
 * Fills a capsule under a TabLayout and slides it with a ViewPager's scroll. setupWithViewPager
 * registers the nested listener, which computes the capsule's left x from the current and next
 * tabs' custom views. The listener stores that x in mCurrentX, rebuilds mPath through buildPath
 * and posts a redraw, and onDraw then fills the path.
 */
package com.zaldelia.lib.ui.view.paper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.zaldelia.lib.ui.util.DimensionUtil
import com.google.android.material.tabs.TabLayout

class PathScrollPager(context: Context, attributeSet: AttributeSet?) :
    View(context, attributeSet, 0) {
    private var mTabLayout: TabLayout? = null
    private var mViewPager: ViewPager? = null
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mPathColor = 0
    private val mPath = Path()
    private var mCurrentX = 0f
    /**
     * This stays 0 until setPathWidth is called; the capsule spans this many pixels from its left
     * x.
     */
    private var mPathWidth = 0f
    /**
     * init() replaces this with a tablet or phone dp size, and setPathTopAndBottomPadding
     * overrides it in pixels.
     */
    private var mTopBottomPadding = 0f
    private fun init() {
        if (DimensionUtil.converter.isTablet(context)) {
            mTopBottomPadding = DimensionUtil.converter.dpToPx(context, 8F)
        } else {
            mTopBottomPadding = DimensionUtil.converter.dpToPx(context, 5F)
        }
        mPathColor = Color.RED
        setLayerType(LAYER_TYPE_HARDWARE, null)
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.color = mPathColor
        // A fill style paints the circles and rectangle solid, so their union reads as one
        // capsule.
        mPaint.style = Paint.Style.FILL
    }

    fun setupWithViewPager(tabLayout: TabLayout, viewPager: ViewPager) {
        mTabLayout = tabLayout
        mViewPager = viewPager
        addPagerListener(tabLayout, viewPager)
    }

    fun setPathColor(@ColorInt pathColor: Int) {
        mPathColor = pathColor
        mPaint.color = pathColor
    }

    fun setPathWidth(pathWidth: Float) {
        mPathWidth = pathWidth
    }

    fun setPathTopAndBottomPadding(@Px padding: Float) {
        mTopBottomPadding = padding
    }

    private fun addPagerListener(tabLayout: TabLayout, viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(PathScrollListener(tabLayout, this))
    }

    // 胶囊形状：两端各一个圆，中间一个矩形
    private fun buildPath(currentX: Float) {
        mPath.reset()
        // The width here is the circle radius. With height 40 and padding 5 it is 15, so centerY
        // is 20. For currentX 10 and mPathWidth 100, the circles centre at x 25 and 95, and the
        // rectangle fills between them from y 5 to 35.
        val width = (height - 2 * mTopBottomPadding) / 2
        val centerX = currentX + width
        val centerY = mTopBottomPadding + width
        mPath.addCircle(centerX, centerY, width, Path.Direction.CW)
        mPath.addCircle(currentX + mPathWidth - width, centerY, width, Path.Direction.CW)
        mPath.addRect(
            centerX,
            mTopBottomPadding,
            currentX + mPathWidth - width,
            height - mTopBottomPadding,
            Path.Direction.CW
        )
    }

    private fun invalidateSelf() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mPath.isEmpty) {
            return
        }
        canvas?.drawPath(mPath, mPaint)
    }

    private class PathScrollListener(
        private val mTabLayout: TabLayout,
        private val mTabDrawer: PathScrollPager
    ) : ViewPager.OnPageChangeListener {
        /**
         * Only scrolling moves the capsule; selection and state changes are ignored.
         */
        override fun onPageSelected(position: Int) {}
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            val currentPageView = mTabLayout.getTabAt(position)?.customView
            if (currentPageView == null) {
                return
            }
            val nextPageView = mTabLayout.getTabAt(position + 1)?.customView
            val location = intArrayOf(0, 0)
            currentPageView.getLocationInWindow(location)
            val currentX: Float
            // This view's left in its parent is added to the tab's window x and the centring
            // offset.
            if (positionOffset == 0f) {
                currentX =
                    (location[0] + mTabDrawer.left + (currentPageView.width - mTabDrawer.mPathWidth) / 2)
            } else {
                val nextLocation = intArrayOf(0, 0)
                nextPageView?.getLocationInWindow(nextLocation)
                val currentTargetLoc = (location[0] + mTabDrawer.left + (currentPageView.width - mTabDrawer.mPathWidth) / 2)
                val nextTargetLoc = (nextLocation[0] + mTabDrawer.left + (nextPageView!!.width - mTabDrawer.mPathWidth) / 2)
                // The capsule moves linearly between the two centred targets: at offset 0.5 it
                // sits halfway between them.
                currentX = nextTargetLoc * positionOffset + currentTargetLoc * (1 - positionOffset)
            }
            mTabDrawer.mCurrentX = currentX
            mTabDrawer.buildPath(mTabDrawer.mCurrentX)
            mTabDrawer.invalidateSelf()
        }

    }

    /**
     * This sits after all property declarations, so the values init() sets are not overwritten by
     * their initializers.
     */
    init {
        init()
    }
}
