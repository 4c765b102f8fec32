/*
 * Stops a ViewPager from reacting to touch drags while isScroll is false. Page changes made
 * through setCurrentItem still work.
 */
package com.zaldelia.lib.ui.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swipe paging can be switched off.
 */
public class TabPager extends ViewPager {
    private boolean isScroll = true;

    public TabPager(Context context) {
        super(context);
    }

    public TabPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off it never intercepts, so touches go to the page's children. With it
        // on, ViewPager decides.
        return isScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while scrolling is off means the pager consumes no touches itself.
        return isScroll && super.onTouchEvent(ev);
    }
}
