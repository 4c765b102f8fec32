package com.ixtafen.color.crystal.tinting.game.ui.activity

/**
 * Wraps a no-argument lambda as a function object, and invoking it runs that lambda.
 */
internal class AnimationEndCallback(private val animationEnd: () -> Unit) : (() -> Unit) {

    override fun invoke() {
        animationEnd()
    }
}
