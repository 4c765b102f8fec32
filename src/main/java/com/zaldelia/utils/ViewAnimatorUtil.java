package com.zaldelia.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class ViewAnimatorUtil {
    private static final long DURATION = 100;

    /**
     * Shrinks the view to scale while pressed and restores it on release. The touch is not
     * consumed, so the view's click listener still fires.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setOnClickScaleAnimator(View view, float scale) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
                    break;
                default:
                    break;
            }
            return false;
        });
    }
}
