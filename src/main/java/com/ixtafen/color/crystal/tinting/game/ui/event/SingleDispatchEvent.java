/*
 * Turns raw touch events into single-finger begin, move and end callbacks and two-finger pinch
 * callbacks on the given detector. onTouch routes each event by its masked action to one handler.
 * The handlers share the last single-finger point and the last pinch distance and midpoint. Each
 * move overwrites these, so callbacks get the change since the previous event, and a second finger
 * seeds the pinch state before any two-finger move.
 */
package com.ixtafen.color.crystal.tinting.game.ui.event;

import android.view.MotionEvent;

public class SingleDispatchEvent {

    private double mDownPointDistance;
    private float mScaleCenterX;
    private float mScaleCenterY;
    private float mDownX;
    private float mDownY;

    private final SingleEventDetector mListener;

    public SingleDispatchEvent(SingleEventDetector listener) {
        this.mListener = listener;
    }

    /**
     * Straight-line distance in pixels between pointer indices 0 and 1, so the event needs at
     * least two pointers.
     */
    private double calculationPointDistance(MotionEvent event) {
        double disX = (event.getX(1) - event.getX(0));
        double disY = (event.getY(1) - event.getY(0));
        return Math.sqrt(Math.pow(disX, 2) + Math.pow(disY, 2));
    }

    /**
     * 多指按下
     */
    private boolean doublePointDown(MotionEvent event) {
        int count = event.getPointerCount();
        if (count == 2) {
            // A second finger ends the single-finger gesture first, so the listener gets
            // onSingleEnd before any onScaleAndMove; a third finger leaves the pinch state
            // untouched.
            singleEnd(event);
            mDownPointDistance = calculationPointDistance(event);
            mScaleCenterX = (event.getX(0) + event.getX(1)) / 2f;
            mScaleCenterY = (event.getY(0) + event.getY(1)) / 2f;
        }
        return false;
    }

    /**
     * 双指移动监听
     */
    private boolean doublePointMove(MotionEvent event) {
        // Scale is the ratio to the distance stored by the previous pinch event, not to the
        // distance at touch-down: fingers 100 px apart and then 120 px apart give 1.2, and the
        // next move is measured from 120.
        float scale = (float) (calculationPointDistance(event) / mDownPointDistance);
        float x = (event.getX(0) + event.getX(1)) / 2f;
        float y = (event.getY(0) + event.getY(1)) / 2f;
        float moveX = x - mScaleCenterX;
        float moveY = y - mScaleCenterY;
        mScaleCenterX = x;
        mScaleCenterY = y;
        mDownPointDistance = calculationPointDistance(event);
        return mListener.onScaleAndMove(moveX, moveY, scale, x, y);
    }

    /**
     * 多指抬起
     */
    private boolean doublePointUp(MotionEvent event) {
        int count = event.getPointerCount();
        if (count == 2) {
            int index;
            // The event still counts the lifting finger, so with two pointers the one that stays
            // has the other index: action index 0 keeps index 1, and any other keeps index 0.
            if (event.getActionIndex() == 0) {
                index = 1;
            } else {
                index = 0;
            }
            mDownX = event.getX(index);
            mDownY = event.getY(index);

            // The remaining finger restarts a single-finger gesture from its current spot, so the
            // next delta is measured from there.
            mListener.onSingleBegin(mDownX, mDownY);
        } else if (count == 3) {
            // One of three fingers lifts; the two that stay become the pinch pair, so the next
            // move starts from their distance and center.
            int skip = event.getActionIndex();
            // a and b are the two indices besides skip: skip 0 gives 1 and 2, skip 1 gives 0 and
            // 2, and skip 2 gives 0 and 1.
            int a = skip == 0 ? 1 : 0;
            int b = skip == 2 ? 1 : 2;
            double disX = event.getX(b) - event.getX(a);
            double disY = event.getY(b) - event.getY(a);
            mDownPointDistance = Math.sqrt(Math.pow(disX, 2) + Math.pow(disY, 2));
            mScaleCenterX = (event.getX(a) + event.getX(b)) / 2f;
            mScaleCenterY = (event.getY(a) + event.getY(b)) / 2f;
        }
        return false;
    }

    /**
     * 单指按下
     */
    private boolean singleDown(MotionEvent event) {
        mDownX = event.getX();
        mDownY = event.getY();
        return mListener.onSingleBegin(mDownX, mDownY);
    }

    private boolean singleEnd(MotionEvent event) {
        return mListener.onSingleEnd(event.getX(),event.getY());
    }


    /**
     * 单指移动
     */
    private boolean singleMove(MotionEvent event) {
        float disX = event.getX() - mDownX;
        float disY = event.getY() - mDownY;
        mDownX = event.getX();
        mDownY = event.getY();
        return mListener.onSingleMove(disX, disY);
    }

    /**
     * 单指抬起
     */
    private boolean singleUp(MotionEvent event) {
        return singleEnd(event);
    }

    /**
     * 触摸分发
     */
    public boolean onTouch(MotionEvent event) {
        int count = event.getPointerCount();
        boolean consume = false;
        // Masking drops the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
        // whichever finger changed.
        int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                consume = singleDown(event);
                break;
            case MotionEvent.ACTION_UP:
                consume = singleUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only exactly two pointers count as a pinch; any other count falls through to
                // single-finger moves, which read pointer 0.
                if (count == 2) {
                    consume = doublePointMove(event);
                } else {
                    consume = singleMove(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                consume = doublePointDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                consume = doublePointUp(event);
                break;
        }
        return consume;
    }

    public interface OnSingleEventListener {

        /**
         * 单指按下
         *
         * @param x 像素坐标
         * @param y 像素坐标
         */
        boolean onSingleBegin(float x, float y);

        /**
         * 单指抬起
         */
        boolean onSingleEnd(float x, float y);
        /**
         * 单指移动
         *
         * @param x 移动距离
         * @param y 移动距离
         */
        boolean onSingleMove(float x, float y);

        /**
         * 缩放和移动
         *
         * @param moveX 移动距离
         * @param moveY 移动距离
         * @param scale 缩放比例
         * @param x     缩放中心
         * @param y     缩放中心
         * @return 是否消耗事件
         */
        boolean onScaleAndMove(float moveX, float moveY, float scale, float x, float y);
    }
}
