/*
 * Builds view animations that carry a view from one window rectangle to another while scaling it.
 * getViewMoveAnimation reads the window positions and sizes of the moving and destination views
 * into left, top, width, height arrays and picks the direction. getViewProcessAnimation turns
 * three such rectangles into one set of a center-pivot scale and an absolute translate. getPxSpeed
 * gives a separate density-based factor.
 */
package com.ixtafen.color.crystal.tinting.game.ui.anim

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

import com.zaldelia.utils.ScreenUtils

object ViewAnimationUtils {

    /**
     * 获取速度
     */
    fun getPxSpeed(context: Context): Float {
        val densityDpi: Int = if (ScreenUtils.isPad()) context.resources.displayMetrics.densityDpi else context.resources.displayMetrics.densityDpi
        // The result is 125 divided by the density, so a 480 dpi screen gives about 0.26 and lower
        // densities give larger values.
        return 125f / densityDpi
    }

    fun getViewMoveAnimation(
        isPositive: Boolean,
        srcLocation: IntArray,
        moveView: View,
        destView: View): Animation {

        // Holds left, top, width, height in window coordinates; the width and height are the
        // view's unscaled layout size.
        val srcRect = IntArray(4)
        val pointX = IntArray(2).apply {
            moveView.getLocationInWindow(this)
            srcRect[0] = this[0]
            srcRect[1] = this[1]
        }
        srcRect[2] = moveView.width
        srcRect[3] = moveView.height

        val destRect = IntArray(4)
        val destPoint = IntArray(2).apply {
            destView.getLocationInWindow(this)
            destRect[0] = this[0]
            destRect[1] = this[1]
        }
        // The destination size includes its current scale, so the moving view ends at the size
        // that is actually drawn.
        destRect[2] = (destView.width * destView.scaleX).toInt()
        destRect[3] = (destView.height * destView.scaleY).toInt()

        // When isPositive, the view travels from srcLocation to destView; otherwise it travels
        // back. srcLocation must use the same four-value layout.
        return if (isPositive) {
            getViewProcessAnimation(srcRect, srcLocation, destRect)
        } else {
            getViewProcessAnimation(srcRect, destRect, srcLocation)
        }
    }

    fun getViewProcessAnimation(
        animationLocation: IntArray,
        startLocation: IntArray,
        endLocation: IntArray
    ): Animation {
        // Passing true makes the set's interpolator apply to both child animations.
        val animationSet = AnimationSet(true)
        // Ratios are relative to the moving view's own size, and the smaller one keeps the aspect
        // ratio inside the target. Example: a 100x50 view with a 200x200 start gives 2 and 4, so
        // scale 2. A zero width or height here makes the ratios infinite or NaN.
        val widthScale: Float = startLocation[2] * 1.0f / animationLocation[2]
        val heightScale: Float = startLocation[3] * 1.0f / animationLocation[3]
        val scale = Math.min(widthScale.toDouble(), heightScale.toDouble()).toFloat()
        val widthEndScale: Float = endLocation[2] * 1.0f / animationLocation[2]
        val heightEndScale: Float = endLocation[3] * 1.0f / animationLocation[3]
        val endScale = Math.min(widthEndScale.toDouble(), heightEndScale.toDouble()).toFloat()
        val scaleAnimation = ScaleAnimation(
            scale,
            endScale,
            scale,
            endScale,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )

        // Offsets are measured between rectangle centers; because the scale pivots on the view's
        // center, scaling does not shift that center. Example: start left 0 width 200 (center 100)
        // and view left 50 width 100 (center 100) give an X offset of 0.
        val srcRealX: Float = startLocation[0] + startLocation[2] / 2F
        val rectRealX: Float = animationLocation[0] + animationLocation[2] / 2F

        val srcRealY: Float = startLocation[1] + startLocation[3] / 2F
        val rectRealY: Float = animationLocation[1] + animationLocation[3] / 2F

        val dstRealX: Float = endLocation[0] + endLocation[2] / 2F
        val dstRealY: Float = endLocation[1] + endLocation[3] / 2F

        val translateAnimation = TranslateAnimation(
            Animation.ABSOLUTE,
            srcRealX - rectRealX,
            Animation.ABSOLUTE,
            dstRealX - rectRealX,
            Animation.ABSOLUTE,
            srcRealY - rectRealY,
            Animation.ABSOLUTE,
            dstRealY - rectRealY
        )

        animationSet.addAnimation(scaleAnimation)
        animationSet.addAnimation(translateAnimation)

        return animationSet
    }
}
