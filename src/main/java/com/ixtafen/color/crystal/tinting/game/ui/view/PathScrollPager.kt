/*
 * Draws a filled pill shape that follows a TabLayout's custom tab views as a ViewPager scrolls.
 * setupWithViewPager stores both widgets and adds a page listener. Scrolling blends the pill's x
 * between the current and next tab, and onChanged places it straight on the current tab. onLayout
 * derives mPathWidth from the view height, and resetPath rebuilds mPath at mStartX for onDraw.
 */
package com.ixtafen.color.crystal.tinting.game.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.ixtafen.color.crystal.tinting.R
import com.zaldelia.utils.ScreenUtils
import com.google.android.material.tabs.TabLayout

class PathScrollPager(context: Context?, attrs: AttributeSet?) : View(context, attrs, 0) {
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mPath = Path()
    private var mTabLayout: TabLayout? = null
    private var mViewPager: ViewPager? = null
    /**
     * The gap between the pill and the top and bottom edges is 8dp on tablets and 5dp otherwise.
     */
    private var mPadding = ScreenUtils.dip2px(if (ScreenUtils.isPad()) 8f else 5f).toFloat()
    private var mColor: Int = 0
    /**
     * The pill width is set in onLayout and stays 0 until the first layout.
     */
    internal var mPathWidth: Float = 0.toFloat()
    internal var mStartX: Float = 0.toFloat()

    init {
        mColor = ContextCompat.getColor(context!!, R.color.color_ffc800)
        initPaint()
    }

    private fun initPaint() {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.color = mColor
        mPaint.style = Paint.Style.FILL
    }

    internal fun reDraw() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    internal fun resetPath(startX: Float) {
        mPath.reset()
        // The pill is two end circles joined by a rectangle. For example, height 48 and padding 5
        // give r = 19 and a width of 38 × 81 / 38 = 81.
        val r = (height - 2 * mPadding) / 2f
        mPath.addCircle(startX + r, mPadding + r, r, Path.Direction.CW)
        mPath.addCircle(startX + mPathWidth - r, mPadding + r, r, Path.Direction.CW)
        mPath.addRect(startX + r, mPadding, startX + mPathWidth - r, height - mPadding, Path.Direction.CW)
    }

    private fun setViewPagerScrollListener(tabLayout: TabLayout, viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val tab = tabLayout.getTabAt(position)
                // Tabs without a custom view leave the pill where it is.
                val view = tab?.customView ?: return
                val nextTab = tabLayout.getTabAt(position + 1)
                val nextView = nextTab?.customView
                val location = intArrayOf(0, 0)
                view.getLocationInWindow(location)
                // At rest, the pill is centred under the current tab, using its window x plus this
                // view's left.
                mStartX = if (positionOffset == 0f) {
                    (location[0] + left + (view.width - mPathWidth) / 2f)
                } else {
                    val nextLocation = intArrayOf(0, 0)
                    nextView?.getLocationInWindow(nextLocation)
                    val curX = location[0] + (view.width - mPathWidth) / 2f
                    // nextView!! requires the next tab to have a custom view whenever the offset
                    // is non-zero.
                    val nextW = nextLocation[0] + (nextView!!.width - mPathWidth) / 2f
                    // This is a linear blend. For example, cur 100, next 200 and offset 0.25 give
                    // 125, plus left.
                    nextW * positionOffset + (1f - positionOffset) * curX + left
                }
                resetPath(mStartX)
                reDraw()
            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    fun onChanged() {
        // mViewPager!! requires setupWithViewPager to have run.
        val tab = mTabLayout?.getTabAt(mViewPager!!.currentItem)
        val view = tab?.customView ?: return
        val location = intArrayOf(0, 0)
        view.getLocationInWindow(location)
        // A zero width means the tab is not laid out yet. The listener waits for a positive width,
        // positions the pill once, then removes itself.
        if (view.width > 0) {
            mStartX = (location[0] + left + (view.width - mPathWidth) / 2f)
            resetPath(mStartX)
            reDraw()
        } else {
            view.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    if (view.width > 0) {
                        view.getLocationInWindow(location)
                        mStartX = (location[0] + this@PathScrollPager.left.toFloat() + (view.width - mPathWidth) / 2f)
                        resetPath(mStartX)
                        reDraw()
                        view.removeOnLayoutChangeListener(this)
                    }
                }
            })
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The path stays empty until the first positioning, so nothing is drawn before then.
        if (!mPath.isEmpty) {
            canvas.drawPath(mPath, mPaint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The pill keeps an 81:38 ratio of width to inner height. resetPath uses this width, so it
        // must be set before positioning.
        mPathWidth = (height - mPadding * 2) * 81 / 38f
    }

    fun setupWithViewPager(tabLayout: TabLayout, viewPager: ViewPager) {
        mTabLayout = tabLayout
        mViewPager = viewPager
        setViewPagerScrollListener(tabLayout, viewPager)
    }
}
