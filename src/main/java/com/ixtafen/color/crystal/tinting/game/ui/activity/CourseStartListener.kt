/*
 * Links two course steps: when the watched animation ends, starts the activity's value animator
 * with false and 600, and CourseLottieListener handles that run's end.
 */
package com.ixtafen.color.crystal.tinting.game.ui.activity

import android.animation.Animator
import com.ixtafen.color.crystal.tinting.base.listener.AnimatorImp

/**
 * Runs the reverse value animation before the click animation.
 */
class CourseStartListener(
    private val activity: PuzzleScaleActivity,
) : AnimatorImp() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        activity.showValueAnimator(false, 600, CourseLottieListener(activity))
    }

}
