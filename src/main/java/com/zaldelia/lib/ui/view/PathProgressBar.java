/*
 * View that draws a given Path as a progress track. The whole path is drawn in gray, the leading
 * part in pathColor in proportion to progress, and an optional percent label sits in the center.
 * setPath scales and centers the source path into the view's bounds, inset by the stroke width.
 * Bounds exist only after onLayout, so a path set earlier is just stored and onLayout applies it
 * again. Nothing is drawn until a PathMeasure exists.
 */
package com.zaldelia.lib.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view displaying make a given path as progress bar
 * 路径进度条
 */
public class PathProgressBar extends View {
    /* our source path, as given by the user */
    /**
     * 源路径
     */
    private Path sourcePath;
    /**
     * fast path clip
     */
    private PathMeasure pathMeasure;
    /**
     * 条形路径
     */
    private Path progressPath;
    /**
     * 测量的绘制范围
     */
    private RectF bounds;
    /**
     * 图形画笔
     */
    private Paint pathPaint;
    /**
     * 文本画笔
     */
    private Paint textPaint;
    /**
     * 文本高度
     */
    private float textHeight;
    /**
     * tracked progress of this view, from 0 to 100
     */
    private float progress;
    /**
     * Defaults to 0, which is fully transparent, until setPathColor is called.
     */
    private int pathColor;
    private int textColor;
    /**
     * 图画边宽
     */
    private float strokeWidth;
    /**
     * 文本大小
     */
    private float textSize;
    /**
     * 放大的路径
     */
    private Path scaledPath;
    /**
     * 隐藏文本
     */
    private boolean hideText = false;
    /**
     * 文本宽度
     */
    private float textWidth;


    public PathProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();

    }


    private void initPaints() {

        bounds = new RectF();
        progressPath = new Path();
        pathPaint = new Paint();
        scaledPath = new Path();

        pathPaint.setAntiAlias(true);
        pathPaint.setDither(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        // The text height is measured at the paint's default size and measured again in
        // setTextSize.
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        textHeight = Math.abs(fm.ascent) + fm.descent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            setLayerType(View.LAYER_TYPE_SOFTWARE, pathPaint);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A negative progress, or no laid-out path yet, draws nothing at all, not even the gray
        // track.
        if (progress >= 0f && pathMeasure != null) {
            pathPaint.setColor(Color.GRAY);
            canvas.drawPath(scaledPath, pathPaint);
            progressPath.reset();
            // The length of the colored segment is proportional to progress; for example, progress
            // 40 on a path 500 px long takes distances 0 to 200.
            pathMeasure.getSegment(0f, progress / 100f * pathMeasure.getLength(), progressPath, true);
            pathPaint.setColor(pathColor);
            canvas.drawPath(progressPath, pathPaint);
            if (!hideText) {
                // The label truncates rather than rounds, so 42.9 shows "42%".
                String drawTxt = (int) progress + "%";
                textWidth = textPaint.measureText(drawTxt, 0, drawTxt.length());
                // The label is centered horizontally. The baseline sits half the text height below
                // the vertical center, so the text appears roughly centered.
                canvas.drawText(drawTxt, getWidth() / 2 - textWidth / 2, getHeight() / 2 + textHeight / 2, textPaint);
            }
        }
    }

    /**
     * @param isHideText 是否隐藏提示text
     */
    public void setHideText(boolean isHideText) {
        this.hideText = isHideText;
        postInvalidate();
    }

    public void setPathColor(int pathColor) {
        this.pathColor = pathColor;
        pathPaint.setColor(this.pathColor);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(this.textColor);
    }

    /**
     * The new width reaches the drawing bounds only at the next onLayout, since the bounds inset
     * is computed there.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        pathPaint.setStrokeWidth(this.strokeWidth);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(this.textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        textHeight = Math.abs(fm.ascent) + fm.descent;
    }

    /**
     * @param path 绘制范围在onLayout()中确定,范围为空时只保存路径,布局后再按view大小缩放
     */
    public void setPath(Path path) {
        this.sourcePath = path;
        // Before the first layout the bounds are empty, so the path is only stored.
        if (!bounds.isEmpty()) {
            /* reset the path measure */
            pathMeasure = new PathMeasure();

            RectF controlBounds = new RectF();
            sourcePath.computeBounds(controlBounds, false);
            /* compute the matrix for scaling and fitting the drawable into the view */
            /* translate the path so it's centered on the control's center */
            Matrix mat = new Matrix();
            // Shifts the path so its center sits at the view's center.
            mat.setTranslate(-controlBounds.centerX() + getWidth() / 2,
                    -controlBounds.centerY() + getHeight() / 2);

            /* scale the path to fill to the control's bounds */
            final float scale = Math.min(bounds.width() / controlBounds.width(), bounds.height() / controlBounds.height());
            // Scaling about the view's center keeps the already centered path centered.
            mat.postScale(scale, scale, getWidth() / 2, getHeight() / 2);

            /* transform the path with the scaling and translate matrix above */
            Path scaledPath = new Path();
            sourcePath.transform(mat, scaledPath);

            // Copied into the field so the gray track drawn in onDraw is the same shape that
            // pathMeasure measures.
            this.scaledPath.set(scaledPath);

            pathMeasure.setPath(scaledPath, false);

        }
    }

    public void setProgress(float percent) {
        this.progress = percent;
        postInvalidate();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds are inset by the stroke width on every side so that the scaled path's stroke
        // stays inside the view.
        bounds.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        if (sourcePath != null) {
            /* re-apply path for scale to new size change */
            setPath(sourcePath);
        }
    }
}
