package com.ixtafen.color.crystal.tinting.game.ui.activity

import android.view.View
import android.view.animation.Animation
import com.ixtafen.color.crystal.tinting.game.ui.animator.AnimatorListenerImp

/**
 * Hides the given view when the animation ends, then runs the callback.
 */
class FlViewHideListener(
    private val flView: View,
    private val animationEnd: () -> Unit,
) : AnimatorListenerImp() {

    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        // The view is hidden before the callback runs, so animationEnd already sees it GONE.
        flView.visibility = View.GONE
        animationEnd()
    }

}
