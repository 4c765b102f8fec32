/*
 * Replaces every requested scroll duration with one fixed value so that paged scrolls move at a
 * steady pace.
 */
package com.ixtafen.color.crystal.tinting.game.ui.animator;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {
    /**
     * Defaults to 1500 ms, and a change only affects scrolls started after it.
     */
    private int mDuration = 1500;

    public FixedSpeedScroller(Context context) {
        super(context);
    }
    
    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored in favor of mDuration.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
    
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // The platform overload would otherwise use its own default duration.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    public int getmDuration() {
        return mDuration;
    }

    public void setmDuration(int mDuration) {
        this.mDuration = mDuration;
    }
}
