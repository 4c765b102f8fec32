package com.ixtafen.color.crystal.tinting.game.ui.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;

/**
 * Turns touches into an absolute scale and offset for a matrix built as setScale(scale) then
 * postTranslate(offsetX, offsetY). One finger pans, two fingers pinch-zoom around their middle.
 * The offset is kept inside the bounds, so the picture never leaves the view.
 */
public class FullDispatchEvent {

    private final OnFullEventListener mListener;

    private float mScale = 1;
    private float mOffsetX = 0;
    private float mOffsetY = 0;
    private float mMinScale = 1;
    private float mMaxScale = Float.MAX_VALUE;

    /**
     * View position in the window (events come in window coordinates) and view size.
     */
    private float mLeft;
    private float mTop;
    private float mWidth;
    private float mHeight;

    private float mLastX;
    private float mLastY;
    private double mLastDistance;
    private float mLastMidX;
    private float mLastMidY;

    public FullDispatchEvent(OnFullEventListener listener) {
        this.mListener = listener;
    }

    public void setBounds(float left, float top, float width, float height) {
        mLeft = left;
        mTop = top;
        mWidth = width;
        mHeight = height;
    }

    public void setScaleConfig(float minScale, float maxScale) {
        mMinScale = minScale;
        mMaxScale = maxScale;
    }

    /**
     * 只设置状态，不回调
     */
    public void resetOffset(float scale, float offsetX, float offsetY) {
        mScale = scale;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }

    public void resetOffsetAndCall(float scale, float offsetX, float offsetY) {
        resetOffset(scale, offsetX, offsetY);
        mListener.onScaleAndMove(mScale, mOffsetX, mOffsetY);
    }

    /**
     * Sets the scale keeping the view point (pivotX, pivotY) in place, then moves by (dx, dy), the
     * step since the previous call. Used by animations, so nothing is clamped.
     */
    public void postOffsetAndCall(float scale, float pivotX, float pivotY, float dx, float dy) {
        mOffsetX = pivotX - (pivotX - mOffsetX) * scale / mScale + dx;
        mOffsetY = pivotY - (pivotY - mOffsetY) * scale / mScale + dy;
        mScale = scale;
        mListener.onScaleAndMove(mScale, mOffsetX, mOffsetY);
    }

    /**
     * Animates back to scale 1 and offset 0, then calls the listener. A duration of 0 or less
     * resets at once.
     */
    public void reset(long duration, final OnResetMatrixListener listener) {
        if (duration <= 0) {
            resetOffsetAndCall(1, 0, 0);
            if (listener != null) listener.onResetResult();
            return;
        }
        final float startScale = mScale;
        final float startX = mOffsetX;
        final float startY = mOffsetY;
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0).setDuration(duration);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            resetOffsetAndCall(1 + (startScale - 1) * f, startX * f, startY * f);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resetOffsetAndCall(1, 0, 0);
                if (listener != null) listener.onResetResult();
            }
        });
        animator.start();
    }

    private double distance(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Keeps offX in [w * (1 - scale), 0], and the same for y.
     */
    private void clampOffset() {
        float minX = Math.min(mWidth * (1 - mScale), 0);
        float maxX = Math.max(mWidth * (1 - mScale), 0);
        float minY = Math.min(mHeight * (1 - mScale), 0);
        float maxY = Math.max(mHeight * (1 - mScale), 0);
        mOffsetX = Math.max(minX, Math.min(maxX, mOffsetX));
        mOffsetY = Math.max(minY, Math.min(maxY, mOffsetY));
    }

    private void anchorSingle(float x, float y) {
        mLastX = x;
        mLastY = y;
    }

    private void anchorDouble(MotionEvent event) {
        mLastDistance = distance(event);
        mLastMidX = (event.getX(0) + event.getX(1)) / 2f - mLeft;
        mLastMidY = (event.getY(0) + event.getY(1)) / 2f - mTop;
    }

    private void singleMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        mOffsetX += x - mLastX;
        mOffsetY += y - mLastY;
        anchorSingle(x, y);
        clampOffset();
        mListener.onSingleMove(mScale, mOffsetX, mOffsetY);
    }

    private void doubleMove(MotionEvent event) {
        double dist = distance(event);
        float midX = (event.getX(0) + event.getX(1)) / 2f - mLeft;
        float midY = (event.getY(0) + event.getY(1)) / 2f - mTop;
        float factor = mLastDistance > 0 ? (float) (dist / mLastDistance) : 1;
        float newScale = Math.max(mMinScale, Math.min(mMaxScale, mScale * factor));
        mOffsetX = midX - (midX - mOffsetX) * newScale / mScale + (midX - mLastMidX);
        mOffsetY = midY - (midY - mOffsetY) * newScale / mScale + (midY - mLastMidY);
        mScale = newScale;
        mLastDistance = dist;
        mLastMidX = midX;
        mLastMidY = midY;
        clampOffset();
        mListener.onScaleAndMove(mScale, mOffsetX, mOffsetY);
    }

    /**
     * 触摸分发
     */
    public boolean onTouch(MotionEvent event) {
        int count = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                anchorSingle(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (count >= 2) anchorDouble(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (count >= 2) {
                    doubleMove(event);
                } else {
                    singleMove(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pan goes on from the finger that stays, so the next move does not jump.
                if (count == 2) {
                    int index = event.getActionIndex() == 0 ? 1 : 0;
                    anchorSingle(event.getX(index), event.getY(index));
                } else if (count > 2) {
                    int up = event.getActionIndex();
                    int a = up == 0 ? 1 : 0;
                    int b = up <= 1 ? 2 : 1;
                    float dx = event.getX(b) - event.getX(a);
                    float dy = event.getY(b) - event.getY(a);
                    mLastDistance = Math.sqrt(dx * dx + dy * dy);
                    mLastMidX = (event.getX(a) + event.getX(b)) / 2f - mLeft;
                    mLastMidY = (event.getY(a) + event.getY(b)) / 2f - mTop;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public interface OnFullEventListener {
        /**
         * 单指移动
         *
         * @param scale   缩放值
         * @param offsetX x偏移量
         * @param offsetY y偏移量
         */
        boolean onSingleMove(float scale, float offsetX, float offsetY);

        /**
         * 缩放和移动
         *
         * @param scale   缩放值
         * @param offsetX x偏移量
         * @param offsetY y偏移量
         */
        boolean onScaleAndMove(float scale, float offsetX, float offsetY);
    }

    public interface OnResetMatrixListener {
        void onResetResult();
    }
}
