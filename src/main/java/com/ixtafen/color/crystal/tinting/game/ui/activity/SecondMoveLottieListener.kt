/*
 * When the trajectory animation ends, swaps the left lottie view to the click composition and
 * plays it. SecondMoveValueListener then schedules the next loop.
 */
package com.ixtafen.color.crystal.tinting.game.ui.activity

import android.animation.Animator
import com.ixtafen.color.crystal.tinting.base.listener.AnimatorImp

/**
 * Plays the click animation on the left lottie view.
 */
class SecondMoveLottieListener(
    private val activity: PuzzleScaleActivity,
) : AnimatorImp() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Clears this listener first, so it does not fire again when the click animation ends.
        activity.mLottieLeftView!!.removeAllAnimatorListeners()
        activity.mLottieLeftView!!.setComposition(activity.mClickComposition!!)
        activity.mLottieLeftView!!.addAnimatorListener(SecondMoveValueListener(activity))
        activity.mLottieLeftView!!.playAnimation()
    }

}
