/*
 * Keeps attached targets in insertion order. The shared animator is created on the first attach
 * and cancelled and dropped when the last target detaches.
 */
package com.zaldelia.lib.ui.view.fabutton

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

/**
 * One repeating 0..1 animator drives the flash of every attached button; it runs while any is attached.
 */
internal object AttachStateHelper {
    private val targets = LinkedHashSet<FlashAnimatable>()
    private var animator: ValueAnimator? = null

    fun attach(target: FlashAnimatable) {
        targets.add(target)
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                // Runs linearly from 0 to 1 over 1500 ms and repeats forever. The 500 ms delay
                // applies only to the first start.
                duration = 1500
                startDelay = 500
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                addUpdateListener { a ->
                    val progress = a.animatedValue as Float
                    // Iterates over a copy, so a target can detach during its update without
                    // breaking the loop.
                    targets.toList().forEach { it.updateFlashProgress(progress) }
                }
                start()
            }
        }
    }

    fun detach(target: FlashAnimatable) {
        targets.remove(target)
        if (targets.isEmpty()) {
            animator?.cancel()
            animator = null
        }
    }
}
