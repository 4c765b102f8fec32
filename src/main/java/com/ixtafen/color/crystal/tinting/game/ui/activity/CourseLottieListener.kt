/*
 * Once the earlier value animation ends, switches both lottie views to the click composition and
 * plays them together. Only the right view's end then hands off to CourseTipListener.
 */
package com.ixtafen.color.crystal.tinting.game.ui.activity

import android.animation.Animator
import com.ixtafen.color.crystal.tinting.base.listener.AnimatorImp

/**
 * Plays the click animation on both lottie views.
 */
class CourseLottieListener(
    private val activity: PuzzleScaleActivity,
) : AnimatorImp() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        activity.mLottieRightView!!.removeAllAnimatorListeners()
        activity.mLottieLeftView!!.setComposition(activity.mClickComposition!!)
        activity.mLottieRightView!!.setComposition(activity.mClickComposition!!)
        // The tip listener goes on the right view only, so the tip step runs once rather than once
        // for each view.
        activity.mLottieRightView!!.addAnimatorListener(CourseTipListener(activity))
        activity.mLottieLeftView!!.playAnimation()
        activity.mLottieRightView!!.playAnimation()
    }

}
