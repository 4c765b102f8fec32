/*
 * Draws one filled path that follows a touch point or an animated position, scaled about a fixed
 * center and painted with an optional gradient. drawMoveLowPoly stores the source path and
 * geometry, and every later change goes through processMove. processMove rebuilds the drawn path
 * through one matrix and reports the position to a trajectory listener. Touches, auto-move and the
 * start and stop animations all feed positions into it, sharing the last click, the scale and a
 * flag a touch sets to freeze the start animation's position.
 */
package com.ixtafen.color.crystal.tinting.game.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import com.ixtafen.color.crystal.tinting.game.utils.DrawAnyUtils;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;

/**
 * 低边型移动视图，直接绘制低边型，并处理移动动画
 */
public class MovePolyView extends View {

    /**
     * Untransformed source path; mDrawPath is only ever rebuilt from it, so repeated moves never
     * stack transforms.
     */
    private Path mOldPath;
    private Path mDrawPath;
    private Paint mPaint;
    /**
     * Last matrix built by processMove; getCenterPoint reads it back to find where the scale
     * center is drawn now.
     */
    private Matrix mMatrix;
    private BaseGradient mGradient;
    private float mScale;
    /**
     * Last position stored by processMove; onScaleChange and onLayout redraw from it.
     */
    private float mClickX;
    private float mClickY;
    private float mOffsetX, mOffsetY;//绘制图片相对于中心点的偏移
    private float mScaleCenterX, mScaleCenterY;//缩放中心点
    /**
     * Set in onLayout; while mWidth is 0 processMove skips the geometry, so a path given before
     * the first layout stays empty until then.
     */
    private int mHeight = 0;
    private int mWidth;

    private OnMovePolyListener mListener;
    private OnTrajectoryListener mTrajectoryListener;
    /**
     * Set by every touch and cleared by startMoveAnim; while set, the start animation keeps
     * scaling but holds the position at the stored click.
     */
    private boolean isStopAnimMove = false;//停止移动动画的标记
    private boolean isMoveAnim = false;//是否正在移动

    public interface OnMovePolyListener {
        void onAutoMoveEnd();

        void onMoveStartAnimatorEnd();

        void onMoveStopAnimatorEnd();
    }

    public interface OnTrajectoryListener {
        void onTrajectoryChange(float x, float y);
    }

    public MovePolyView(Context context) {
        super(context);
        init();
    }

    public MovePolyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MovePolyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 创建画笔
     */
    private void createPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);
    }

    /**
     * 显示低边型
     *
     * @param canvas 画布
     * @param paint  画笔
     */
    private void drawContent(Canvas canvas, Paint paint) {
        canvas.drawPath(mDrawPath, paint);
    }

    private void init() {
        mOldPath = new Path();
        mDrawPath = new Path();
        mMatrix = new Matrix();
        mScale = 1.0f;

        createPaint();
    }

    /**
     * Places the scale center at (clickX + offsetX, clickY + offsetY): scaling about the center
     * leaves it fixed, then the translation moves it by the gap. Example: center (100,100), click
     * (300,250), offset (10,-20) and scale 2 give a translation of (210,130), so the center is
     * drawn at (310,230). isStopAnim true leaves the stored click untouched.
     */
    private void processMove(boolean invalidate, float scale, float clickX, float clickY, float offsetX, float offsetY, boolean isStopAnim) {
        if (!isStopAnim) {
            this.mClickX = clickX;
            this.mClickY = clickY;
        }
        // Gets the position without the offset, and is called even before layout.
        if (mTrajectoryListener != null) {
            mTrajectoryListener.onTrajectoryChange(clickX, clickY);
        }
        //计算缩放与平移后的绘制路径
        if (mWidth > 0) {
            mMatrix.setScale(scale, scale, mScaleCenterX, mScaleCenterY);
            float tranX = clickX - mScaleCenterX + offsetX;
            float tranY = clickY - mScaleCenterY + offsetY;
            mMatrix.postTranslate(tranX, tranY);
            mOldPath.transform(mMatrix, mDrawPath);
            if (mGradient != null) {
                DrawAnyUtils.setPaintShader(mMatrix, mPaint, mGradient);
            }
            // Animator callers pass false and call postInvalidate themselves.
            if (invalidate) {
                invalidate();
            }
        }
    }

    public void setOnMovePolyListener(OnMovePolyListener listener) {
        this.mListener = listener;
    }

    public void setOnTrajectoryListener(OnTrajectoryListener listener) {
        this.mTrajectoryListener = listener;
    }

    /**
     * 绘制低边型到视图
     *
     * @param path   低边型路径
     * @param offsetX       x方向居中偏移
     * @param offsetY       y方向居中偏移
     */
    public void drawMoveLowPoly(Path path, BaseGradient gradient, float clickX, float clickY, float offsetX, float offsetY, float scaleCenterX, float scaleCenterY) {
        // Path.set copies the caller's path, so later edits to it do not move this view.
        mOldPath.reset();
        mDrawPath.reset();
        mOldPath.set(path);
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mScaleCenterX = scaleCenterX;
        mScaleCenterY = scaleCenterY;
        mGradient = gradient;
        processMove(true, mScale, clickX, clickY, mOffsetX, mOffsetY, false);
    }

    public int getCurWidth() {
        return mWidth;
    }

    public int getCurHeight() {
        return mHeight;
    }

    /**
     * 获取中心点坐标数组(0 x, 1y)
     */
    public float[] getCenterPoint() {
        // Since scaling leaves the center fixed, this equals the last position plus offset given
        // to processMove, e.g. (310,230) in the example there.
        float[] point = new float[]{mScaleCenterX, mScaleCenterY};
        mMatrix.mapPoints(point);
        return point;
    }

    /**
     * 自动移动到点击点
     *
     * @param x 移动到x
     * @param y 移动到y
     * @param time 移动时间
     */
    public void autoMove(float x, float y, long time) {
        // Animates the center from where it is drawn now to (x, y), adding the animated delta to
        // the starting center each frame; from (100,100) to (400,300) the deltas end at (300,200).
        float[] centerPoint = getCenterPoint();
        float cx = centerPoint[0];
        float cy = centerPoint[1];
        PropertyValuesHolder vh1 = PropertyValuesHolder.ofFloat("x", x - cx);
        PropertyValuesHolder vh2 = PropertyValuesHolder.ofFloat("y", y - cy);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(vh1, vh2).setDuration(time);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float tempX = (cx + (float) animation.getAnimatedValue("x"));
            float tempY = (cy + (float) animation.getAnimatedValue("y"));
            // Zero offsets make the animated point the center itself, and that point becomes the
            // stored click.
            processMove(false, mScale, tempX, tempY, 0, 0, false);
            postInvalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Requires a move listener to have been set before the animation ends.
                mListener.onAutoMoveEnd();
                isMoveAnim = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isMoveAnim = true;
            }
        });
        animator.start();
    }

    /**
     * 移动开始动画
     *
     * @param offsetX 移动到的x
     * @param offsetY 移动到的y
     * @param x       起始x
     * @param y       起始y
     * @param scale   起始缩放比例
     */
    public void startMoveAnim(float offsetX, float offsetY, float x, float y, float scale) {
        isStopAnimMove = false;
        // Runs 160 ms from (x, y, scale) to (offsetX, offsetY) and the current mScale by adding
        // each animated delta to the start values.
        PropertyValuesHolder vh1 = PropertyValuesHolder.ofFloat("x", offsetX - x);
        PropertyValuesHolder vh2 = PropertyValuesHolder.ofFloat("y", offsetY - y);
        PropertyValuesHolder vh3 = PropertyValuesHolder.ofFloat("scale", mScale - scale);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(vh1, vh2, vh3).setDuration(160);
        animator.addUpdateListener(animation -> {
            float tempX = x + (float) animation.getAnimatedValue("x");
            float tempY = y + (float) animation.getAnimatedValue("y");
            float tempScale = scale + (float) animation.getAnimatedValue("scale");
            float moveX, moveY;
            // After a touch the position holds at the stored click while the scale keeps
            // animating.
            moveX = isStopAnimMove ? mClickX : tempX;
            moveY = isStopAnimMove ? mClickY : tempY;
            processMove(false, tempScale, moveX, moveY, mOffsetX, mOffsetY, isStopAnimMove);
            postInvalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mListener.onMoveStartAnimatorEnd();
            }
        });
        animator.start();
    }

    /**
     * 移动结束动画
     *
     * @param clickX 最后的点击x值
     * @param clickY 最后的点击y值
     * @param x      移动到x
     * @param y      移动到y
     * @param scale  移动缩放比例
     */
    public void stopMove(float clickX, float clickY, float x, float y, float scale) {
        // Starts from where the center was drawn for that click and animates it to (x, y), with
        // the scale going from mScale to the given scale; mScale itself is not changed.
        float cx = clickX + mOffsetX;
        float cy = clickY + mOffsetY;
        PropertyValuesHolder vh1 = PropertyValuesHolder.ofFloat("x", x - cx);
        PropertyValuesHolder vh2 = PropertyValuesHolder.ofFloat("y", y - cy);
        PropertyValuesHolder vh3 = PropertyValuesHolder.ofFloat("scale", scale - mScale);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(vh1, vh2, vh3).setDuration(160);
        animator.addUpdateListener(animation -> {
            float tempX = (cx + (float) animation.getAnimatedValue("x"));
            float tempY = (cy + (float) animation.getAnimatedValue("y"));
            float tempScale = (mScale + (float) animation.getAnimatedValue("scale"));
            processMove(false, tempScale, tempX, tempY, 0, 0, false);
            postInvalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private void runMoveStopEnd() {
                mListener.onMoveStopAnimatorEnd();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Posting defers the stop callback until after this end callback returns.
                MovePolyView.this.post(this::runMoveStopEnd);
            }
        });
        animator.start();
    }

    /**
     * 缩放改变
     *
     * @param scale 缩放比例
     * @param invalidate 是否刷新
     */
    public void onScaleChange(float scale, boolean invalidate) {
        // Stored even without a redraw; touches and the animations read it later.
        mScale = scale;
        if (invalidate) {
            processMove(true, mScale, mClickX, mClickY, mOffsetX, mOffsetY, false);
        }
    }


    public boolean isMoveAnim() {
        return isMoveAnim;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each event of a gesture moves the shape to the finger and freezes a running start
        // animation's position; returning true consumes the whole gesture.
        isStopAnimMove = true;
        processMove(true, mScale, event.getX(), event.getY(), mOffsetX, mOffsetY, false);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilds only on a size change; the first one is what lets processMove run at all.
        if (mWidth != getWidth() || mHeight != getHeight()) {
            mWidth = getWidth();
            mHeight = getHeight();
            processMove(false, mScale, mClickX, mClickY, mOffsetX, mOffsetY, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas, mPaint);
    }
}
