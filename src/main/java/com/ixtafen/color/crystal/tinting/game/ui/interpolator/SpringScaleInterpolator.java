/*
 * Damped spring curve 2^(-10t)·sin((t − factor/4)·2π/factor) + 1. It gives 0 at t = 0, swings
 * around 1 and settles near 1, and factor sets the swing period.
 */
package com.ixtafen.color.crystal.tinting.game.ui.interpolator;

import android.view.animation.Interpolator;

public class SpringScaleInterpolator implements Interpolator {
    private float factor;

    public SpringScaleInterpolator(float factor) {
        this.factor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        return (float)(Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
    }
}
