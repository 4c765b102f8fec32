/*
 * Drives four cloud image views that slide apart to hide and back together to show, and that shift
 * vertically with scrolling. scrolledChange is called with the scroll offset and the title
 * position. It can hide everything, restore visibility from flags, start the show animations, and
 * move the clouds by the change in title position. closeCloud runs the hide animations and calls
 * back when the bottom pair finishes. Each pair's new animator replaces the old one and starts
 * from the last recorded progress, so a reversal resumes from where the clouds are.
 */
package com.ixtafen.color.crystal.tinting.game.ui.presenter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.appcompat.widget.AppCompatImageView

import com.ixtafen.color.crystal.tinting.R
import com.zaldelia.utils.GlideUtil
import com.zaldelia.utils.ScreenUtils

/**
 * 转场云朵动画控制器
 */
class CloudAnimationControl(context: Context, rootView: View) {
    /**
     * 云朵左上角父控件的ImageView
     */
    private var mIvTopLeft: AppCompatImageView
    /**
     * 云朵右上角父控件的ImageView
     */
    private var mIvTopRight: AppCompatImageView
    /**
     * 云朵左下角父控件的ImageView
     */
    private var mIvBtmLeft: AppCompatImageView
    /**
     * 云朵右下角父控件的ImageView
     */
    private var mIvBtmRight: AppCompatImageView

    /**
     * 底部云朵左右两端动画
     */
    private var mValueAnimationBottom: ValueAnimator? = null
    /**
     * 顶部云朵左右两端动画
     */
    private var mValueAnimationTop: ValueAnimator? = null
    /**
     * 上次的顶部偏离量
     */
    private var mTitleOldOffsetTop = 0f
    /**
     * 上次Scroll的偏离量
     */
    private var mOldOffsetY = 0
    /**
     * 底部云朵控件是否可见
     */
    private var isBottomViewVisibility = false
    /**
     * 顶部云朵控件是否可见
     */
    private var isTopViewVisibility = false
    /**
     * These hold the requested target state, set as soon as a change is asked for; the visibility
     * flags above change only when the animation actually starts, after any delay.
     */
    private var isTopShow = false
    private var isBottomShow = false
    /**
     * 底部云朵动画的进度，(0-1)
     */
    private var mBottomProgress = 1f
    /**
     * 顶部云朵动画的进度，(0-1)
     */
    private var mTopProgress = 1f

    /**
     * All four views are looked up in rootView, and each gets the same cloud drawable.
     */
    init {
        mIvTopLeft = rootView.findViewById(R.id.iv_cloud_top_left)
        mIvTopRight = rootView.findViewById(R.id.iv_cloud_top_right)
        mIvBtmLeft = rootView.findViewById(R.id.iv_cloud_btm_left)
        mIvBtmRight = rootView.findViewById(R.id.iv_cloud_btm_right)
        GlideUtil.load(context, R.drawable.img_cloud, mIvTopLeft)
        GlideUtil.load(context, R.drawable.img_cloud, mIvTopRight)
        GlideUtil.load(context, R.drawable.img_cloud, mIvBtmLeft)
        GlideUtil.load(context, R.drawable.img_cloud, mIvBtmRight)
    }

    private fun changeBottomCloudState(isShow: Boolean, startDelay: Long, animationEnd: () -> Unit): Boolean {
        // A request matching the current target is ignored and returns false; closeCloud relies on
        // this to know whether a callback will come.
        if (isShow != this.isBottomShow) {
            this.isBottomShow = isShow
            // Progress 0 is the resting, shown position and 1 is pushed out by one view width.
            val endAngle = if (isShow) 0f else 1f
            // Starting from mBottomProgress lets a show that interrupts a half-finished hide
            // continue from the current offset.
            mValueAnimationBottom = reallyStartAnimation(
                    mValueAnimationBottom,
                    isShow,
                    mBottomProgress,
                    endAngle,
                    startDelay,
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // Views are hidden only at the end so that the slide-out stays
                            // visible.
                            if (!isShow) {
                                mIvBtmLeft.visibility = View.GONE
                                mIvBtmRight.visibility = View.GONE
                            }
                            animationEnd.invoke()
                        }

                        override fun onAnimationStart(animator: Animator) {
                            super.onAnimationStart(animator)
                            // Set when the delayed animation starts, so scrolledChange keeps the
                            // old visibility during the delay.
                            isBottomViewVisibility = isShow
                            if (isShow) {
                                mIvBtmLeft.visibility = View.VISIBLE
                                mIvBtmRight.visibility = View.VISIBLE
                            }
                        }
                    }, ValueAnimator.AnimatorUpdateListener { animator: ValueAnimator ->
                val progress = animator.animatedValue as Float
                mBottomProgress = progress
                // Both bottom clouds use the top-left view's width. Example: width 200 at progress
                // 0.5 moves left by -100 and right by +100.
                mIvBtmLeft.translationX = -progress * mIvTopLeft.width
                mIvBtmRight.translationX = progress * mIvTopLeft.width
            })
            return true
        }
        return false
    }

    private fun changeTopCloudState(isShow: Boolean, startDelay: Long, animationEnd: () -> Unit): Boolean {
        // Same state machine as the bottom pair, applied to the top views with mTopProgress.
        if (isShow != this.isTopShow) {
            this.isTopShow = isShow
            val endAngle = if (isShow) 0f else 1f
            mValueAnimationTop = reallyStartAnimation(
                    mValueAnimationTop,
                    isShow,
                    mTopProgress,
                    endAngle,
                    startDelay,
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            if (!isShow) {
                                mIvTopLeft.visibility = View.GONE
                                mIvTopRight.visibility = View.GONE
                            }
                            animationEnd.invoke()
                        }

                        override fun onAnimationStart(animator: Animator) {
                            super.onAnimationStart(animator)
                            isTopViewVisibility = isShow
                            if (isShow) {
                                mIvTopLeft.visibility = View.VISIBLE
                                mIvTopRight.visibility = View.VISIBLE
                            }
                        }
                    }, ValueAnimator.AnimatorUpdateListener { animator: ValueAnimator ->
                val progress = animator.animatedValue as Float
                mTopProgress = progress
                mIvTopLeft.translationX = -progress * mIvTopLeft.width
                mIvTopRight.translationX = progress * mIvTopLeft.width
            })
            return true
        }
        return false
    }

    /**
     * 控件变换位移
     */
    private fun changeY(y: Float) {
        // Translation is added to the current value, so callers pass a change, not a position.
        mIvTopLeft.translationY = mIvTopLeft.translationY + y
        mIvTopRight.translationY = mIvTopRight.translationY + y
        mIvBtmLeft.translationY = mIvBtmLeft.translationY + y
        mIvBtmRight.translationY = mIvBtmRight.translationY + y
    }

    /**
     * 真正开始动画流程
     */
    private fun reallyStartAnimation(
        oldValueAnimator: ValueAnimator?,
        isShow: Boolean,
        start: Float,
        end: Float,
        startDelay: Long,
        listener: AnimatorListenerAdapter,
        updateListener: ValueAnimator.AnimatorUpdateListener
    ): ValueAnimator {
        // Listeners are removed before cancel, because cancel fires onAnimationEnd. That would
        // hide the views or run the superseded callback.
        if (oldValueAnimator != null) {
            oldValueAnimator.removeAllListeners()
            oldValueAnimator.removeAllUpdateListeners()
            oldValueAnimator.cancel()
        }
        val valueAnimator = ValueAnimator.ofFloat(start, end)
        valueAnimator.duration = 500
        valueAnimator.startDelay = startDelay
        // Showing eases out and hiding speeds up, each over 500 ms.
        valueAnimator.interpolator = if (isShow) DecelerateInterpolator(1.2f) else AccelerateInterpolator()
        valueAnimator.addListener(listener)
        valueAnimator.addUpdateListener(updateListener)
        valueAnimator.start()
        return valueAnimator
    }

    /**
     * 重置位移
     */
    fun resetTranslation() {
        // Clearing the stored title offset makes the next scrolledChange move the clouds by the
        // full title position.
        mTitleOldOffsetTop = 0f
        mIvTopLeft.translationY = 0f
        mIvTopRight.translationY = 0f
        mIvBtmLeft.translationY = 0f
        mIvBtmRight.translationY = 0f
    }

    private fun setVisibility(visibilityTop: Int, visibilityBottom: Int) {
        mIvTopLeft.visibility = visibilityTop
        mIvTopRight.visibility = visibilityTop
        mIvBtmLeft.visibility = visibilityBottom
        mIvBtmRight.visibility = visibilityBottom
    }

    /**
     * 关闭动画
     *
     * @param animationEnd 一组动画全部结束的回调
     */
    fun closeCloud(startDelay: Long, animationEnd: () -> Unit) {
        // The top result is ignored; only the bottom animation decides when animationEnd runs.
        changeTopCloudState(false, startDelay) {}
        val startChangeBottomResult = changeBottomCloudState(
                false,
                startDelay
        ) {
            // Translation is reset only after the bottom clouds have slid out.
            animationEnd.invoke()
            resetTranslation()
        }
        // When the bottom pair was already hidden, no animation starts, so the callback runs at
        // once.
        if (!startChangeBottomResult) {
            animationEnd.invoke()
        }
    }

    /**
     * 根据标题Top以及Scroll的偏离量控制动画
     */
    fun scrolledChange(offsetY: Int, titleBottomOffsetTop: Int) {
        // Int.MAX_VALUE hides all clouds and returns without updating the stored offsets.
        if (titleBottomOffsetTop == Int.MAX_VALUE) {
            setVisibility(View.GONE, View.GONE)
            return
        }
        // Example: old offset 100 and new 150 give deltaY -50 and direction -1; only that
        // direction can trigger showing.
        val deltaY = this.mOldOffsetY - offsetY
        val direction = if (deltaY > 0) 1 else if (deltaY < 0) -1 else 0
        setVisibility(
                if (isTopViewVisibility) View.VISIBLE else View.GONE,
                if (isBottomViewVisibility) View.VISIBLE else View.GONE
        )
        if (direction == -1 && titleBottomOffsetTop < BOTTOM_OFFSET) {
            changeBottomCloudState(true, 0) {}
            changeTopCloudState(true, 0) {}
        }
        // Example: a title that moved from 300 to 280 shifts every cloud by -20 px.
        changeY(titleBottomOffsetTop - mTitleOldOffsetTop)
        mTitleOldOffsetTop = titleBottomOffsetTop.toFloat()
        mOldOffsetY = offsetY
    }

    companion object {
        /**
         * 底部云朵展示的高度临界点：顶部标题位置小于屏幕高度的三分之二，才会出现底部动画
         */
        private val BOTTOM_OFFSET = ScreenUtils.getScreenHeight() * 2 / 3f
    }
}
