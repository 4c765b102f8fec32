/*
 * Turns a RecyclerView into a pager that moves one page per swipe. It installs itself as the
 * view's layout manager, together with a touch listener and a scroll listener. On each release,
 * the touch listener moves a tracked position by at most one and smooth-scrolls there. The scroll
 * listener reports that position once scrolling has been idle for 50 ms. Both paths share
 * mCurrentPosition, and both route their work through one main-looper Handler. An adapter must be
 * attached before the first swipe, since scrollToNext reads its item count with !!.
 */
package com.ixtafen.color.crystal.tinting.manager

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.DisplayMetrics
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.utils.ScreenUtils

class PagerLinearManager(context: Context, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Speed in milliseconds per pixel is 50 / densityDpi, which is 50 ms per inch of travel. At
     * 480 dpi that is about 0.104 ms/px, so a 1000 px scroll takes roughly 104 ms.
     */
    val MILLISECONDS_PER_PX: Float
    private var mOnPagerChangeListener: OnPagerChangeListener? = null
    private val mLinearScrollManager: LinearScrollManager
    private val mHandler: Handler
    private var mRecyclerView: RecyclerView? = null
    /**
     * The page index driven by gestures; it changes only in scrollToNext.
     */
    private var mCurrentPosition = 0
    /**
     * Holds mCurrentPosition from before the latest release and is compared with it afterward to
     * decide whether onScrollUp fires.
     */
    private var mLastPosition = 0
    /**
     * Press coordinates, where 0,0 means none recorded yet, so the first event after a reset fills
     * them.
     */
    private var mDownX = 0f
    private var mDownY = 0f
    private val mOrientation: Int

    inner class LinearScrollManager(context: Context) : LinearSmoothScroller(context) {

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            return MILLISECONDS_PER_PX
        }

    }

    init {
        MILLISECONDS_PER_PX = 50 / (if (ScreenUtils.isPad())
            context.resources.displayMetrics
                .densityDpi else
            context.resources.displayMetrics.densityDpi)
            .toFloat()
        // Because the handler uses the main looper, delayed position reports and posted scrolls
        // both run on the UI thread.
        mHandler = Handler(Looper.getMainLooper(), HandlerCallback())
        mOrientation = orientation
        mLinearScrollManager = LinearScrollManager(context)
    }

    private fun scrollAnimation(position: Int) {
        // Posting defers the scroll until after the current touch event has been dispatched.
        mHandler.post { mRecyclerView!!.smoothScrollToPosition(position) }
    }

    /**
     * Moves mCurrentPosition by at most one page and then always smooth-scrolls to the result, so
     * a blocked or zero-length swipe snaps back. Example, horizontal with 5 items: upX - downX =
     * 120 at page 2 gives page 3; at page 4 the page stays 4 and the view snaps back.
     */
    private fun scrollToNext(downX: Float, downY: Float, upX: Float, upY: Float) {
        mLastPosition = mCurrentPosition
        if (mOrientation == HORIZONTAL) {
            if (upX - downX > 0) {
                if (mLastPosition < mRecyclerView!!.adapter!!.itemCount - 1) {
                    mCurrentPosition++
                    scrollAnimation(mCurrentPosition)
                    return
                }
            }
            // Steps back only when the delta is negative and the page is above 0; a zero delta
            // changes nothing.
            if (downX - upX > 0) {
                if (mCurrentPosition > 0) {
                    mCurrentPosition--
                }
            }
            scrollAnimation(mCurrentPosition)
        } else {
            // Vertical mode applies the same rule along the Y axis.
            if (upY - downY > 0) {
                if (mLastPosition < mRecyclerView!!.adapter!!.itemCount - 1) {
                    mCurrentPosition++
                    scrollAnimation(mCurrentPosition)
                    return
                }
            }
            if (downY - upY > 0) {
                if (mCurrentPosition > 0) {
                    mCurrentPosition--
                }
            }
            scrollAnimation(mCurrentPosition)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setGestureListener() {
        // Returning false leaves the event to the RecyclerView, so its own dragging still runs
        // alongside this paging logic.
        mRecyclerView?.setOnTouchListener { _, event ->
            if (mDownX == 0f && mDownY == 0f) {
                mDownX = event.x
                mDownY = event.y
            }
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> {
                    // The arguments are passed as (current event, stored press), so inside
                    // scrollToNext "up" holds the press point and "down" the release point. A drag
                    // toward smaller X or Y therefore makes upX - downX positive and advances one
                    // page.
                    scrollToNext(event.x, event.y, mDownX, mDownY)
                    if (mLastPosition != mCurrentPosition) {
                        mOnPagerChangeListener?.onScrollUp(mCurrentPosition)
                    }
                    // Resetting here lets the next gesture record a fresh press point.
                    mDownX = 0f
                    mDownY = 0f
                }
                // A cancelled gesture only clears the press point and does not page.
                MotionEvent.ACTION_CANCEL -> {
                    mDownX = 0f
                    mDownY = 0f
                }
            }
            false
        }
    }

    private fun setOnScrollListener(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Set to 1 once a drag begins after the last idle state, and back to 0 on idle.
            var state = 0
            override fun onScrollStateChanged(recyclerView: RecyclerView,
                                              newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        state = 0
                        // Reports the page 50 ms after scrolling stops; a settle that follows no
                        // drag cancels this pending report.
                        mHandler.sendEmptyMessageDelayed(HANDLER_MSG_POSITION_CHANGE, 50L)
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> if (state == 0) {
                        state = 1
                    }
                    // A settle that follows a drag keeps the pending report, while a settle with
                    // no drag, such as a programmatic smooth scroll, removes it.
                    RecyclerView.SCROLL_STATE_SETTLING -> if (state != 1) {
                        mHandler.removeMessages(HANDLER_MSG_POSITION_CHANGE)
                    }
                }
            }
        })
    }

    /**
     * Reports the current page immediately, which is 0 until a gesture has moved it.
     */
    fun setOnPagerChangeListener(listener: OnPagerChangeListener) {
        mOnPagerChangeListener = listener
        mOnPagerChangeListener?.onPagerInitPosition(mCurrentPosition)
    }

    /**
     * Replaces the view's layout manager and touch listener but adds a new scroll listener on
     * every call, so repeated calls stack scroll listeners.
     */
    fun setupWithRecyclerView(recyclerView: RecyclerView) {
        mRecyclerView = recyclerView
        mRecyclerView!!.layoutManager = this
        setOnScrollListener(mRecyclerView!!)
        setGestureListener()
    }

    /**
     * Every smooth scroll, including RecyclerView.smoothScrollToPosition, goes through the shared
     * scroller and so uses MILLISECONDS_PER_PX.
     */
    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        mLinearScrollManager.targetPosition = position
        startSmoothScroll(mLinearScrollManager)
    }

    /**
     * onPagerChange fires after scrolling goes idle, onScrollUp on a release that changed the
     * page, and onPagerInitPosition when the listener is set.
     */
    interface OnPagerChangeListener {

        fun onPagerChange(curPosition: Int)

        fun onScrollUp(curPosition: Int)

        fun onPagerInitPosition(curPosition: Int)
    }

    inner class HandlerCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                HANDLER_MSG_POSITION_CHANGE -> mOnPagerChangeListener?.onPagerChange(mCurrentPosition)
            }
            // Returning false lets Handler.handleMessage run as well, and this plain Handler does
            // not override it.
            return false
        }

    }

    companion object {
        private const val HANDLER_MSG_POSITION_CHANGE = 0
    }
}
