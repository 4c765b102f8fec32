/*
 * Fades and shrinks ViewPager pages as they move away from the center.
 */
package com.ixtafen.color.crystal.tinting.game.ui.animator;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    /**
     * Pages more than one width away keep these values, so pages that come into view start from
     * the same look.
     */
    private static final float MAX_ALPHA = 0.8f;
    private static final float MAX_SCALE = 0.9f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || position > 1) {
            view.setAlpha(MAX_ALPHA);
            view.setScaleX(MAX_SCALE);
            view.setScaleY(MAX_SCALE);
        } else {
            if (position <= 0) {
                // Gives 1 at position 0, falling to 0.8 at ±1, the same alpha as off-screen
                // pages.
                view.setAlpha((position + 1) * (1 - MAX_ALPHA) + MAX_ALPHA);
            } else {
                // Mirrors the left-side formula, so position 0.5 gives 0.9.
                view.setAlpha((1 - position) * (1 - MAX_ALPHA) + MAX_ALPHA);
            }

            // Scale drops linearly but is floored at 0.9, so position 0.05 gives 0.95 and 0.3
            // gives 0.9.
            float scale = Math.max(MAX_SCALE, 1 - Math.abs(position));
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
