package com.ixtafen.color.crystal.tinting.game.ui.animator;

import android.view.animation.Animation;

/**
 * Empty Animation.AnimationListener, so subclasses override only the callbacks they need.
 */
public class AnimatorListenerImp implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
