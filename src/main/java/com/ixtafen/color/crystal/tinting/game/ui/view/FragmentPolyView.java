/*
 * A source path is kept apart from its transformed copy. reDraw stores the path, gradient and
 * alpha, and calcMatrix then builds a translate-then-scale matrix that moves the path's bounds
 * centre to the view centre and scales it to fit, writing the result into mDrawPath. onLayout
 * rebuilds the matrix only when the size changes. The same matrix goes to the shader helper, so
 * the gradient follows the transformed shape. Before the first layout the width is zero, so reDraw
 * only stores its data and the matrix waits for onLayout.
 */
package com.ixtafen.color.crystal.tinting.game.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixtafen.color.crystal.tinting.game.utils.DrawAnyUtils;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.utils.ScreenUtils;

/**
 * Draws one path, scaled to fit and centred with a SPACE margin. It is filled with the gradient
 * and then outlined.
 */
public class FragmentPolyView extends View {
    private Context mContext;

    private Path mOldPath;
    private Path mDrawPath;
    private Paint mPaint;
    private BaseGradient mGradient;
    private Matrix mMatrix;
    private RectF mRectF;
    /**
     * This is 2 dp in pixels, computed once for all instances.
     */
    private static float SPACE = ScreenUtils.dip2px(2);

    /**
     * The cached size stays 0 until the first layout and gates calcMatrix.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private int mAlpha = 255;

    public FragmentPolyView(Context context) {
        super(context);
        init(context);
    }

    public FragmentPolyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FragmentPolyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mOldPath = new Path();
        mDrawPath = new Path();
        mMatrix = new Matrix();
        mRectF = new RectF();
        createPaint();
    }

    private void createPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The 1 dp width matters only for the outline pass, because the fill pass ignores it.
        mPaint.setStrokeWidth(ScreenUtils.dip2px(1));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getWidth() != mWidth || getHeight() != mHeight) {
            mWidth = getWidth();
            mHeight = getHeight();
            calcMatrix(false);
        }
    }


    /**
     * Without a gradient, both passes draw with whatever shader or colour the paint already holds.
     */
    private void drawContent(Canvas canvas) {
        if (mGradient != null) {
            DrawAnyUtils.setPaintShader(mMatrix, mPaint, mGradient, mAlpha);
        }
        canvas.drawPath(mDrawPath, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        if (mGradient != null) {
            // The outline gets its own shader, set up from the same gradient, matrix and alpha.
            DrawAnyUtils.setPaintShader(mMatrix, mPaint, mGradient, mAlpha, 0, 0x10, 0x18, 0x10);
        }
        canvas.drawPath(mDrawPath, mPaint);
        // Restoring FILL keeps the next frame's first pass a fill.
        mPaint.setStyle(Paint.Style.FILL);
    }

    private float calcScale(RectF rectF) {
        // For example, a 200 by 100 view with SPACE 4 px and 50 by 50 bounds gives min(192/50,
        // 92/50) = 1.84. A path with zero width or height makes this infinite.
        return Math.min((getWidth() - SPACE * 2) / rectF.width(), (getHeight() - SPACE * 2) / rectF.height());
    }

    private void calcMatrix(boolean isDraw) {
        if (mWidth > 0) {
            mOldPath.computeBounds(mRectF, false);
            float size = calcScale(mRectF);
            // For bounds centred at (25,25) in a 200x100 view, this translates by (75,25). Width
            // and height are halved with integer division.
            float ax = -mRectF.centerX() + mWidth / 2;
            float ay = -mRectF.centerY() + mHeight / 2;
            mMatrix.setTranslate(ax, ay);
            // Scaling about the view centre after the translation enlarges the already centred
            // path in place.
            mMatrix.postScale(size, size, mWidth / 2, mHeight / 2);
            // mOldPath keeps its original coordinates, so a later resize recomputes from the
            // source rather than compounding transforms.
            mOldPath.transform(mMatrix, mDrawPath);
            if (isDraw) {
                invalidate();
            }
        }
    }


    public void reDraw(Path path, BaseGradient gradient, int alpha) {
        // mOldPath takes on the contents of path, and the on-screen shape comes only from this
        // stored path.
        mOldPath.set(path);
        mGradient = gradient;
        mAlpha = alpha;
        calcMatrix(true);
    }
}
