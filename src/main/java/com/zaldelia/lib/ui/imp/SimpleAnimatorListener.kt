/*
 * Implements all four AnimatorListener callbacks as no-ops, so subclasses override only the events
 * they handle.
 */
package com.zaldelia.lib.ui.imp

import android.animation.Animator

open class SimpleAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
