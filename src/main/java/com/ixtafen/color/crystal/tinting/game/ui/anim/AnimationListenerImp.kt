/*
 * Gives Animation.AnimationListener empty default methods, so implementers override only the
 * callbacks they need.
 */
package com.ixtafen.color.crystal.tinting.game.ui.anim

import android.view.animation.Animation

interface AnimationListenerImp: Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) {}
    override fun onAnimationRepeat(animation: Animation?) {}
}
