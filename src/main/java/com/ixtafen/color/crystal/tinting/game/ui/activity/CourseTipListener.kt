package com.ixtafen.color.crystal.tinting.game.ui.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import com.ixtafen.color.crystal.tinting.R
import com.ixtafen.color.crystal.tinting.base.listener.AnimatorImp

/**
 * Shows the "try it" tip, enables item moving and schedules the next loop
 * of the scale course animation.
 */
class CourseTipListener(
    private val activity: PuzzleScaleActivity,
) : AnimatorImp() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        activity.changeTextTip(R.string.puz_course_sc_aw, R.string.puz_course_sc_try)
        // The break button shows only when opened from the game.
        activity.findViewById<View>(R.id.iv_break).visibility =
            if (activity.mFrom == "game") View.VISIBLE else View.GONE
        activity.isCanMoveItem = true
        // CourseLottieListener adds a fresh tip listener each round, so clearing here keeps
        // listeners from piling up across loops.
        activity.mLottieRightView!!.removeAllAnimatorListeners()
        activity.cancelAnimation()

        // empty animator used only as a delay before looping again
        activity.mValueAnimator = ValueAnimator.ofPropertyValuesHolder()
        // Zero duration with a 600 ms start delay makes this a pure 600 ms pause.
        activity.mValueAnimator!!.duration = 0
        activity.mValueAnimator!!.startDelay = 600
        activity.mValueAnimator!!.addListener(CourseLoopListener(activity))
        activity.mValueAnimator!!.start()
    }

}
