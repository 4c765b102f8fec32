/*
 * Gives all four Animator.AnimatorListener callbacks empty bodies, so a subclass overrides only
 * the ones it needs.
 */
package com.ixtafen.color.crystal.tinting.base.listener

import android.animation.Animator

open class AnimatorImp : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
