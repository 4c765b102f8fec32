package com.ixtafen.color.crystal.tinting.game.ui.activity

import android.animation.Animator
import com.ixtafen.color.crystal.tinting.base.listener.AnimatorImp

/**
 * Restarts the second move trajectory once the delay has passed.
 */
class SecondMoveLoopListener(
    private val activity: PuzzleScaleActivity,
) : AnimatorImp() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Restarting here makes the second-move demo repeat after each 600 ms pause.
        activity.showSecondMoveTrajectory()
    }

}
