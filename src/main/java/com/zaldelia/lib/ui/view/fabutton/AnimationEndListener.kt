/*
 * Adapts an optional lambda into an animator listener: when an animation ends, the superclass
 * handler runs first, then the lambda if one was given.
 */
package com.zaldelia.lib.ui.view.fabutton

import android.animation.Animator

import com.zaldelia.lib.ui.imp.SimpleAnimatorListener

internal class AnimationEndListener constructor(private val callback: (() -> Unit)?) : SimpleAnimatorListener() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        callback?.invoke()
    }
}
