/*
 * Shows progress as a stroked leading part of a path fitted to the view, with a white filled disc
 * and an optional centered percentage drawn on top. setPath fits the path into a rect inset by the
 * stroke width and builds a PathMeasure from it. onLayout refreshes that rect and refits the
 * stored path. onDraw draws the first progress fraction of the path's length.
 */
package com.ixtafen.color.crystal.tinting.game.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PathProgressBar extends View {
    private Path mPath;

    private RectF mRectF;
    private Path mDesPath;
    private Paint ringPaint;
    private Paint textPaint;
    private PathMeasure mPathMeasure;

    /**
     * Used as a fraction of 0 to 1; 0.37 draws 37% of the path length and shows "37%".
     */
    private float currentProgress;
    private float mStrokeWidth;
    private int mPathColor;
    private int mTextColor;
    private float mTextSize;
    private float txtHeight;
    private float txtWidth;
    private boolean isHideText = false;

    public PathProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVariable();
    }

    private void initVariable() {
        mRectF = new RectF();
        mDesPath = new Path();
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Measured with the paint's default text size; setTextSize recomputes it.
        txtHeight = fm.descent + Math.abs(fm.ascent);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (mPathMeasure != null) {
            mDesPath.reset();
            // Copies into mDesPath the stretch from the path start up to progress times the
            // measured length, reset each frame.
            mPathMeasure.getSegment(0, mPathMeasure.getLength() * currentProgress, mDesPath, true);
            ringPaint.setColor(mPathColor);
            ringPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(mDesPath, ringPaint);
            ringPaint.setColor(Color.WHITE);
            ringPaint.setStyle(Paint.Style.FILL);
            // The disc radius comes from the rect width only, less one more stroke width.
            canvas.drawCircle(mRectF.centerX(), mRectF.centerY(),  mRectF.width() / 2 - mStrokeWidth, ringPaint);
            if (!isHideText) {
                String text = Math.round(currentProgress * 100) + "%";
                txtWidth = textPaint.measureText(text, 0, text.length());
                float x = getWidth() / 2f - txtWidth / 2f;
                // The baseline sits half the text height below the view center, roughly centering
                // the glyphs vertically.
                float y = getHeight() / 2f + txtHeight / 2f;
                canvas.drawText(text, x, y, textPaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Uses the stroke width current at layout time; a later setStrokeWidth does not change the
        // inset until the next layout.
        mRectF.set(mStrokeWidth, mStrokeWidth, getWidth() - mStrokeWidth, getHeight() - mStrokeWidth);
        if (mPath != null) {
            setPath(mPath);
        }
    }

    public void setHideText(boolean hideText) {
        isHideText = hideText;
        postInvalidate();
    }

    public void setPath(Path mPath) {
        this.mPath = mPath;
        // Before the first layout the rect is empty, so only the path is kept and onLayout fits it
        // later.
        if (!mRectF.isEmpty()) {
            mPathMeasure = new PathMeasure();
            RectF rectF = new RectF();
            this.mPath.computeBounds(rectF, false);
            Matrix matrix = new Matrix();
            // Moves the path's bounds center onto the view center, then scales about that point by
            // the smaller ratio so the whole path fits the inset rect; a 200x200 view with stroke
            // 10 and bounds 90x45 gives ratios 2 and 4, so scale 2.
            matrix.setTranslate(-rectF.centerX() + getWidth() / 2f, -rectF.centerY() + getHeight() / 2f);
            float scale = Math.min(mRectF.width() / rectF.width(), mRectF.height() / rectF.height());
            matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
            Path path = new Path();
            this.mPath.transform(matrix, path);
            mPathMeasure.setPath(path, false);
        }
    }

    public void setPathColor(int mPathColor) {
        this.mPathColor = mPathColor;
        ringPaint.setColor(mPathColor);
    }

    public void setProgress(float progress) {
        this.currentProgress = progress;
        postInvalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.mStrokeWidth = strokeWidth;
        ringPaint.setStrokeWidth(strokeWidth);
    }

    public void setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
        textPaint.setColor(mTextColor);
    }

    public void setTextSize(float mTextSize) {
        this.mTextSize = mTextSize;
        textPaint.setTextSize(mTextSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        txtHeight = fm.descent + Math.abs(fm.ascent);
    }
}
