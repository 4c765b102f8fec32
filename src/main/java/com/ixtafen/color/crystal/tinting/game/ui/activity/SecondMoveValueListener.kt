package com.ixtafen.color.crystal.tinting.game.ui.activity

import android.animation.Animator
import android.animation.ValueAnimator
import com.ixtafen.color.crystal.tinting.base.listener.AnimatorImp

/**
 * Schedules the next loop of the second move trajectory.
 */
class SecondMoveValueListener(
    private val activity: PuzzleScaleActivity,
) : AnimatorImp() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Clearing first stops the next playback of the left view from stacking loop schedules.
        activity.mLottieLeftView!!.removeAllAnimatorListeners()
        activity.cancelAnimation()
        // empty animator used only as a delay before looping again
        activity.mValueAnimator = ValueAnimator.ofPropertyValuesHolder()
        // Zero duration with a 600 ms start delay makes this a pure 600 ms pause.
        activity.mValueAnimator!!.duration = 0
        activity.mValueAnimator!!.startDelay = 600
        activity.mValueAnimator!!.addListener(SecondMoveLoopListener(activity))
        activity.mValueAnimator!!.start()
    }

}
