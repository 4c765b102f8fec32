/*
 * Draws one stroked quadratic curve under a TabLayout and moves it with a ViewPager's scrolling.
 * setupWithViewPager wires three hooks: a touch listener on the pager, a scroll-change listener on
 * the tab layout's view tree, and a page change listener. Each of these reads the current tab's
 * custom view position in the window, rebuilds mPath through drawLinePath and posts a redraw. A
 * ValueAnimator flattens the curve's depth to zero while the pager drags or settles, and grows it
 * back to depth when the pager is idle. The callbacks share xPos, rectViewDepth, scrollState and
 * isPositionNow, and cancelCurrentAnimator always runs before a new depth animation starts.
 */
package com.zaldelia.lib.ui.view.paper

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.zaldelia.lib.ui.util.DimensionUtil
import com.google.android.material.tabs.TabLayout

/**
 * 跟随[ViewPager]滑动的底部页签指示器
 * 指示器为一条二次贝塞尔曲线，滑动时利用[ValueAnimator]改变曲线凸出的深度
 */
class PathScrollAnimationPager (context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {

    // region 定义常量
    companion object {
        /**
         * These dp sizes are scaled in init: the path value becomes weight, the curve's horizontal
         * span, and the border value becomes the stroke width.
         */
        private const val DEF_WEIGHT_PATH_BORDER_VALUE = 3
        private const val DEF_WEIGHT_PATH_VALUE = 25
        private const val DEF_DEPTH_VALUE = 6
        /**
         * This duration is for growing back to full depth; shrinking uses the shorter sliding
         * duration below.
         */
        private const val DEF_ANIMATOR_DURATION = 200L

        // 滑动时，缩小深度的时间
        private const val DEF_ANIMATOR_SLIDING_DURATION = 60L

        // 三种页面滑动的状态
        private const val SCROLL_STATE_IDLE = 0         // 空闲状态
        /**
         * Together with the idle and settling values, these equal the ints ViewPager passes to
         * onPageScrollStateChanged, so the when branches compare them directly.
         */
        private const val SCROLL_STATE_DRAGGING = 1     // 拖动状态
        private const val SCROLL_STATE_SETTLING = 2     // 正在滑到新的页面
    }
    // endregion 定义常量

    //ViewPager的Indicator(指示器）
    private var tabLayout: TabLayout? = null
    /**
     * The listeners below capture their own parameters rather than reading these fields.
     */
    private var viewPager: ViewPager? = null

    // 底部指示器曲线深度变化的ValueAnimator对象
    private var animator: ValueAnimator? = null

    //滑动界面的状态，0是静止，1是被拖动，2是正在滑到新的页面
    private var scrollState = SCROLL_STATE_IDLE

    //曲线起点的X,Y坐标
    private var xPos: Float = 0f
    /**
     * yPos is set in onLayout. xPos is the curve's left end, taken from the tab views' window x
     * and used directly as the drawing x.
     */
    private var yPos: Float = 0f
    //当前页码
    private var currentPage: Int = 0

    //画笔、路径
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * drawLinePath rebuilds this path in place; until its first call the path is empty and onDraw
     * draws nothing.
     */
    private val mPath = Path()

    // region 定义属性
    //指示器线条的宽度
    private var strokeWidth = 0f
    //曲线的宽度
    private var weight = 0f
    //曲线当前凸出的深度
    private var rectViewDepth = 0f

    /**
     * Only setLineColor changes this or paint.color after construction.
     */
    private var paintColor = Color.BLACK
    //默认曲线凸出的深度
    private var depth = 0f
    // endregion 定义属性

    init {
        depth = DimensionUtil.converter.dpToPx(context, DEF_DEPTH_VALUE.toFloat())
        // The current depth starts equal to the full depth, so scaleToDepth returns early until
        // something shrinks the curve.
        rectViewDepth = depth
        weight = DimensionUtil.converter.dpToPx(context, DEF_WEIGHT_PATH_VALUE.toFloat())
        strokeWidth = DimensionUtil.converter.dpToPx(context, DEF_WEIGHT_PATH_BORDER_VALUE.toFloat())
        initPaint()
    }

    // 初始化画笔
    private fun initPaint() {
        // The view uses a hardware layer, and the paint draws an outline only, with round caps at
        // both ends of the curve.
        setLayerType(LAYER_TYPE_HARDWARE, null)
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = Color.BLACK
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
    }

    /**
     * Every position lookup reads getTabAt(i)?.customView and skips repositioning when that is
     * null, so tabs need custom views. Calling this again replaces the touch listener but adds a
     * second scroll-change listener and a second page listener.
     */
    fun setupWithViewPager(tabLayout: TabLayout, viewPager: ViewPager) {
        this.tabLayout = tabLayout
        this.viewPager = viewPager

        this.setViewPagerEvent(viewPager)
        this.addTabLayoutObserver(tabLayout, viewPager)
        this.setViewPagerListener(tabLayout, viewPager)
    }

    // region 分解方法
    // 设置ViewPager的事件
    // [辅助方法]
    private fun setViewPagerEvent(viewPager: ViewPager) {
        // Returning false leaves the touch for the pager to handle. On ACTION_UP, 150 ms later any
        // running animation is cancelled and the curve grows back to depth, whatever the scroll
        // state is at that moment.
        viewPager.setOnTouchListener { _: View?, event: MotionEvent ->
            super.onTouchEvent(event)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> {
                    this@PathScrollAnimationPager.postDelayed({
                        cancelCurrentAnimator()
                        scaleToDepth()
                    }, 150L)
                }
            }
            false
        }
    }
    // 为tabLayout 添加布局观察器
    private fun addTabLayoutObserver(tabLayout: TabLayout, viewPager: ViewPager) {
        // 监听tabLayout的滚动变化
        tabLayout.viewTreeObserver.addOnScrollChangedListener {
            // This fires when anything in the tab layout's tree scrolls, so the curve follows the
            // current tab when the tab strip scrolls.
            onViewTreeObserver(tabLayout, viewPager)
        }
    }
    // 设置页面监听
    private fun setViewPagerListener(tabLayout: TabLayout, viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // 滑动摆动时，保持currentPage View的定位
                if (isPositionNow) {
                    return
                }
                val currentPageView = tabLayout.getTabAt(position)?.customView
                currentPageView?.let {
                    val nextPageView = tabLayout.getTabAt(position + 1)?.customView
                    val location = intArrayOf(0, 0)
                    currentPageView.getLocationInWindow(location)
                    // An offset of zero means the pager rests on position, so the curve is centred
                    // under that tab; otherwise position + 1 is the tab being approached.
                    when (positionOffset) {
                        0f -> {
                            //修改xPos，保证底部指示器在页码指示器中间
                            xPos = location[0] + (currentPageView.width - weight) / 2
                        }
                        else -> {
                            val nextLocation = intArrayOf(0, 0)
                            nextPageView?.getLocationInWindow(nextLocation)
                            // [当前页面的目标坐标点].
                            val currentTargetLoc = location[0] + (currentPageView.width - weight) / 2
                            // [下一个页面的目标坐标点].
                            val nextTargetLoc = nextLocation[0] + (nextPageView!!.width - weight) / 2
                            // xPos = 页面新的位置 * positionOffset + 页面原先的位置 * (1 - positionOffset)
                            xPos = nextTargetLoc * positionOffset + currentTargetLoc * (1 - positionOffset)
                        }
                    }
                    drawLinePath(xPos)
                    invalidateSelf()
                }
            }
            override fun onPageSelected(position: Int) {
                val initViewLocation = tabLayout.getTabAt(currentPage)?.customView
                initViewLocation?.let { view ->
                    // 获取当前tab的View的位置
                    val location = intArrayOf(0, 0)
                    view.getLocationInWindow(location)
                    //如果view在本View以外，标记isPositionNow为true
                    if (location[0] < 0 || location[0] > width) {
                        isPositionNow = true
                    }
                }
                //选中后，记录当前的position
                currentPage = position
            }

            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    // 空闲状态
                    SCROLL_STATE_IDLE-> {
                        // xPos is set directly under the now current tab here, because
                        // onPageScrolled skipped every update while the flag was set.
                        if (isPositionNow) {
                            isPositionNow = false
                            // 修改xPos到当前tab的View的中心位置
                            val currentView = tabLayout.getTabAt(viewPager.currentItem)?.customView
                            currentView?.let { view ->
                                val location = intArrayOf(0, 0)
                                //获取当前的currentPageView的坐标
                                view.getLocationInWindow(location)
                                //修改xPos
                                xPos = location[0] + (view.width - weight) / 2
                            }
                        }
                        cancelCurrentAnimator()
                        //空闲状态:增大页面底部线凸出的深度为depth
                        scaleToDepth()
                        // scrollState becomes idle only after the shrink duration, so
                        // onViewTreeObserver keeps ignoring tab scrolls for that time.
                        postDelayed({ scrollState = SCROLL_STATE_IDLE }, DEF_ANIMATOR_SLIDING_DURATION)
                    }
                    // 正在拖动的时候
                    SCROLL_STATE_DRAGGING-> {
                        cancelCurrentAnimator()
                        //拖动的时候缩小页面底部线凸出的深度为0
                        scaleToZero()
                        // Only dragging and settling set scrollState at once; onViewTreeObserver
                        // uses it as a gate.
                        scrollState = state
                    }
                    // 正在滑到新的Page
                    SCROLL_STATE_SETTLING -> {
                        cancelCurrentAnimator()
                        //滑动的时候缩小页面底部线凸出的深度为0
                        scaleToZero()
                        scrollState = state
                    }
                }
            }
        })
    }
    //监听tab's view tree的变化
    // [辅助方法]
    private fun onViewTreeObserver(tabLayout: TabLayout, viewPager: ViewPager) {
        // Tab scrolls move the curve only when the pager is idle, or when the previous tab was out
        // of view at selection.
        if (scrollState != SCROLL_STATE_IDLE && !isPositionNow) {
            return
        }
        val currentPageView = tabLayout.getTabAt(viewPager.currentItem)?.customView
        currentPageView?.let { view ->
            val location = intArrayOf(0, 0)
            view.getLocationInWindow(location)
            // The path is rebuilt at the tab's position without updating xPos; frames of a running
            // depth animation redraw using xPos.
            drawLinePath(location[0] + (view.width - weight) / 2)
            invalidateSelf()
        }
    }
    // 取消当前的动画
    // [辅助方法]
    private fun cancelCurrentAnimator() {
        // Listeners are removed before cancel, so the cancelled animation cannot write
        // rectViewDepth again. The next animation starts from whatever depth was reached.
        animator?.removeAllUpdateListeners()
        animator?.cancel()
    }
    // endregion 分解方法

    /**
     * 设置指示器颜色
     */
    fun setLineColor(color: Int) {
        this.paintColor = color
        paint.color = color
    }

    // 当前tab的View不在可见范围内时为true，此时滑动中指示器不跟随移动
    private var isPositionNow = false

    /**
     * 根据xPos 绘制路径
     */
    private fun drawLinePath(xPos: Float) {
        mPath.reset()
        mPath.moveTo(xPos, yPos)
        // The control point sits rectViewDepth below the middle, so the curve dips half that far
        // at its centre: with a depth of 18 px the lowest point is 9 px below yPos. With a depth
        // of 0 the path is a straight line from xPos to xPos + weight.
        mPath.quadTo(weight / 2 + xPos, rectViewDepth + yPos, xPos + weight, yPos)
    }


    /**
     * 以动画将曲线凸出的深度增大到depth
     */
    private fun scaleToDepth() {
        // A partly grown curve animates from its current depth to depth over the full 200 ms,
        // however short the remaining distance is.
        if (rectViewDepth == depth) {
            return
        }
        animator = ValueAnimator.ofFloat(rectViewDepth, depth)
        animator?.duration = DEF_ANIMATOR_DURATION
        animator?.interpolator = LinearInterpolator()
        animator?.addUpdateListener { animation: ValueAnimator ->
            //将当前值赋值给rectViewDepth
            rectViewDepth = animation.animatedValue as Float
            //重新生成指示器路径
            drawLinePath(xPos)
            invalidateSelf()
        }
        //启动动画
        animator?.start()
    }

    /**
     * 以动画将曲线凸出的深度缩小到0
     */
    private fun scaleToZero() {
        val startDepth = rectViewDepth
        if (startDepth == 0f) {
            return
        }
        // The animation runs from 0 to startDepth and the value is subtracted, so rectViewDepth
        // falls from startDepth to 0. With startDepth 18 px, an animated value of 6 gives 12.
        animator = ValueAnimator.ofFloat(0f, startDepth)
        animator?.duration = DEF_ANIMATOR_SLIDING_DURATION
        animator?.interpolator = LinearInterpolator()
        animator?.addUpdateListener { animation: ValueAnimator ->
            rectViewDepth = startDepth - animation.animatedValue as Float
            //重新生成指示器路径
            drawLinePath(xPos)
            invalidateSelf()
        }
        //启动动画
        animator?.start()
    }

    /**
     * 在下一动画帧刷新
     */
    private fun invalidateSelf() {
        // The redraw is scheduled for the next animation frame instead of drawing at once, so
        // every listener can call this freely.
        ViewCompat.postInvalidateOnAnimation(this)
    }


    /**
     *onDraw方法中绘制路径
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mPath.isEmpty) {
            return
        }
        canvas?.drawPath(mPath, paint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        //曲线起点的Y坐标，使曲线在垂直方向居中
        yPos = (height - depth) / 2
    }

}
