package com.ixtafen.color.crystal.tinting.game.ui.activity

import android.animation.Animator
import com.ixtafen.color.crystal.tinting.base.listener.AnimatorImp

/**
 * Restarts the scale course animation once the delay has passed.
 */
class CourseLoopListener(
    private val activity: PuzzleScaleActivity,
) : AnimatorImp() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Restarting here closes the loop, so the course animation repeats after each 600 ms
        // pause.
        activity.showScaleCourseAnimation()
    }

}
