/*
 * Draws one dimmed dot per adapter item, centred horizontally, plus a solid pill over the current
 * page that stretches toward the next dot as the attached RecyclerView scrolls. Once attached, an
 * adapter observer keeps pageCount current. A scroll listener moves leftX and rightX with the drag
 * distance, and a PagerLinearManager page listener sets currentPage. scheduleUpdate posts work
 * that measures the first item and snaps the pill back onto the current dot.
 */
package com.zaldelia.lib.ui.view.indicator

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zaldelia.lib.ui.util.ColorUtil
import com.zaldelia.lib.ui.util.DimensionUtil

/**
 * Page indicator for a [androidx.recyclerview.widget.RecyclerView]: dimmed dots with the current page drawn as a pill.
 */
class MaskIndicator : View {

    /**
     * Radius of each dot, larger on tablets; dot centres are spaced 4 * averageRadius apart.
     */
    private val averageRadius: Float
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    private var strokeWidth = 0f
    private var indicatorColor = 0xFF_FF_FF_FF.toInt()
    private var dimmedColor = 0xFF_FF_FF_FF.toInt()
    private var pageCount = 0
    private var isScrolling = false
    /**
     * Outer left and right edges of the pill in view pixels; onDraw rounds each end with a circle
     * of averageRadius.
     */
    private var leftX = 0f
    private var rightX = 0f
    private var currentPage = 0
    /**
     * Width of one item, measured in scheduleUpdate; while it is 0, onScrolled does nothing.
     */
    private var itemWidth = 0f
    private var animator: ValueAnimator? = null
    private var recyclerView: RecyclerView? = null
    private var pagerManager: PagerLinearManager? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        averageRadius = if (DimensionUtil.isTablet(context)) DimensionUtil.dpToPx(context, 4f) else DimensionUtil.dpToPx(context, 3f)
        strokeWidth = DimensionUtil.dpToPx(context, 3f)
        indicatorColor = Color.YELLOW
        dimmedColor = ColorUtil.withAlpha(Color.YELLOW, 76)
        initPaint()
    }

    private fun initPaint() {
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
        paint.strokeWidth = strokeWidth
    }

    fun setupWidthCanScrollView(view: View) {
        when (view) {
            is RecyclerView -> setupWithRecycler(view)
            is ViewPager -> {
                // A ViewPager is not tracked.
            }
        }
        invalidateOnAnimation()
    }

    fun setIndicatorColor(color: Int) {
        indicatorColor = color
        // Dimmed dots use the same colour at alpha 76.
        dimmedColor = ColorUtil.withAlpha(indicatorColor, 76)
        invalidateOnAnimation()
    }

    /**
     * The RecyclerView must already have an adapter, since pageCount and scheduleUpdate read it
     * with !!.
     */
    private fun setupWithRecycler(canScrollView: RecyclerView) {
        recyclerView = canScrollView
        pageCount = canScrollView.adapter!!.itemCount
        setRecyclerViewPagerListener(canScrollView)
        scheduleUpdate(canScrollView)

        // Item insertions and removals are handled the same way as a full data change.
        canScrollView.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                pageCount = canScrollView.adapter!!.itemCount
                scheduleUpdate(canScrollView)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                onChanged()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                onChanged()
            }
        })

        canScrollView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // scrollX is the horizontal scroll offset at the start of the current drag; dragLock
            // keeps it from being recaptured until the list goes idle.
            private var scrollX = 0f
            private var dragLock = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (itemWidth <= 0f) return
                // Converts the drag distance into indicator pixels: one full item width maps to 4
                // * averageRadius, the gap between dot centres. With itemWidth 300 and
                // averageRadius 3, scrolling 150 pixels forward gives 6.
                val viewOffset = (recyclerView.computeHorizontalScrollOffset() - scrollX) / itemWidth * averageRadius * 4
                val beginPoint = getStartX()
                // Scrolling forward pins the left edge to the current dot's left side and pushes
                // the right edge out by viewOffset. At page 1 of 3 in a 100-pixel-wide view with
                // averageRadius 3, startRight is 47, so a viewOffset of 6 gives rightX 59.
                if (viewOffset > 0) {
                    val startRight: Float
                    if (!isScrolling) {
                        startRight = beginPoint + currentPage * (averageRadius * 2) + currentPage * (averageRadius * 2) - averageRadius
                        leftX = startRight
                    } else {
                        startRight = beginPoint + currentPage * (averageRadius * 2) + currentPage * (averageRadius * 2) - averageRadius
                    }
                    rightX = startRight + averageRadius + viewOffset + averageRadius
                } else {
                    // Scrolling backward mirrors this: rightX stays at the current dot's right
                    // edge, and leftX moves left by the negative viewOffset.
                    val startLeft: Float
                    if (!isScrolling) {
                        startLeft = beginPoint + currentPage * (averageRadius * 2) + currentPage * (averageRadius * 2) + averageRadius
                        rightX = startLeft
                    } else {
                        startLeft = beginPoint + currentPage * (averageRadius * 2) + currentPage * (averageRadius * 2) + averageRadius
                    }
                    leftX = startLeft - averageRadius * 2 + viewOffset
                }
                invalidateOnAnimation()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // A new drag re-reads the item count and stops any pill animation before the
                    // baseline offset is taken.
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        pageCount = recyclerView.adapter!!.itemCount
                        cancelAnimator()
                        if (dragLock == 0) {
                            dragLock = 1
                            scrollX = recyclerView.computeHorizontalScrollOffset().toFloat()
                        }
                    }

                    RecyclerView.SCROLL_STATE_IDLE -> {
                        dragLock = 0
                    }

                    else -> Unit
                }
            }
        })
    }

    private fun setRecyclerViewPagerListener(canScrollView: RecyclerView) {
        val lm = canScrollView.layoutManager
        // Only a PagerLinearManager reports page changes; with any other layout manager,
        // currentPage is never updated.
        if (lm is PagerLinearManager) {
            pagerManager = lm
            // setPageListener reports the current position at once, so currentPage is in sync
            // before the first scroll.
            lm.setPageListener(object : PagerLinearManager.OnPageChangeListener {
                override fun onPageChanged(position: Int) {
                    currentPage = position
                    scheduleUpdate(canScrollView)
                }
            })
        }
    }

    /**
     * Stops the animator and detaches its listeners, so a cancelled animation sends no further
     * updates.
     */
    private fun cancelAnimator() {
        animator?.cancel()
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
    }

    /**
     * Snaps the pill onto the current dot: leftX is the dot's left edge and rightX lies two radii
     * further, so both end circles coincide with the dot.
     */
    private fun updatePositions() {
        val beginPoint = getStartX()
        leftX = beginPoint + currentPage * (averageRadius * 2) + currentPage * (averageRadius * 2) - averageRadius
        rightX = leftX + averageRadius * 2
    }

    /**
     * Returns the centre of the first dot, which centres the whole row in the view. The row spans
     * (2 * pageCount - 1) * 2 * averageRadius. For width 100, three pages and radius 3, it is 30
     * wide and starts at 35, giving centres 38, 50 and 62.
     */
    private fun getStartX(): Float {
        val middle = (width / 2).toFloat()
        val length = (pageCount * 2 - 1) * averageRadius * 2
        val start = middle - length / 2
        return start + averageRadius
    }

    /**
     * An empty adapter skips the update entirely. The posted block runs later on the UI thread and
     * measures itemWidth from the item at position 0 if it is laid out, keeping the old width
     * otherwise. It then repositions the pill.
     */
    private fun scheduleUpdate(canScrollView: RecyclerView) {
        val adapter = canScrollView.adapter!!
        if (adapter.itemCount <= 0) return

        post {
            val firstItem = canScrollView.findViewHolderForLayoutPosition(0)?.itemView
            if (firstItem != null) {
                itemWidth = firstItem.width.toFloat()
            }
            updatePositions()
            invalidateOnAnimation()
        }
    }

    private fun invalidateOnAnimation() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until an adapter with items is attached.
        if (pageCount <= 0) return

        paint.color = dimmedColor
        val middleY = height / 2f
        val beginPoint = getStartX()

        for (i in 0 until pageCount) {
            canvas.drawCircle(
                beginPoint + i * (averageRadius * 2) + i * (averageRadius * 2),
                middleY,
                averageRadius,
                paint
            )
        }

        paint.color = indicatorColor
        // The pill is two end circles joined by a rectangle between their centres. When rightX -
        // leftX is 2 * averageRadius, the rectangle has zero width and the pill is a single dot.
        path.reset()
        path.addCircle(leftX + averageRadius, middleY, averageRadius, Path.Direction.CW)
        path.addRect(
            leftX + averageRadius,
            middleY - averageRadius,
            rightX - averageRadius,
            middleY + averageRadius,
            Path.Direction.CW
        )
        path.addCircle(rightX - averageRadius, middleY, averageRadius, Path.Direction.CW)
        canvas.drawPath(path, paint)
    }

    companion object
}
