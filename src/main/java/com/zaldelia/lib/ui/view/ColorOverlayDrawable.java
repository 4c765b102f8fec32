/*
 * Wraps another drawable and keeps its bounds in step. At each draw it recolours the drawable with
 * an SRC_IN filter, so only its alpha shape shows, filled with the chosen colour.
 */
package com.zaldelia.lib.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the shape of a wrapped drawable filled with one colour.
 */
public class ColorOverlayDrawable extends Drawable {
    private Drawable drawable;
    /**
     * Starts at 0, which is fully transparent, so nothing visible is drawn until a colour is set.
     */
    private int color;

    public ColorOverlayDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    /**
     * Copies the current bounds to the new drawable, because onBoundsChange fires only when the
     * bounds themselves change.
     */
    public void updateDrawable(Drawable drawable, int color) {
        this.drawable = drawable;
        if (drawable != null) {
            drawable.setBounds(getBounds());
        }
        setColor(color);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        // The filter is set on the wrapped drawable object itself, replacing any filter it had, so
        // that object stays tinted wherever else it is drawn.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        drawable.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means no intrinsic size, as Drawable defines it.
        return drawable == null ? -1 : drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable == null ? -1 : drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    /**
     * Outside colour filters are ignored; draw applies its own filter each time.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
