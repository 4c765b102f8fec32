/*
 * Draws a circular progress ring centred in the view, with a whole-number percentage label in its
 * middle. The constructor reads the radius, stroke width and both colours from XML attributes, and
 * only then builds the two paints from those values. onLayout fixes the arc bounds around the view
 * centre. setProgress stores the value and requests a redraw, and onDraw then sweeps the arc
 * clockwise from the top.
 */
package com.ixtafen.color.crystal.tinting.game.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.color.crystal.tinting.R;

public class CircleProgressBar extends View {
    private Paint ringPaint;
    private Paint textPaint;
    /**
     * 半径
     */
    private float radius;

    /**
     * 圆弧宽度
     */
    private float strokeWidth;

    /**
     * 圆弧颜色
     */
    private int ringColor;

    /**
     * 文本颜色
     */
    private int textColor;


    /**
     * Fixed at 100 with no setter, so progress values are effectively percentages.
     */
    private int totalProgress = 100;

    /**
     * 当前进度
     */
    private float currentProgress;

    private RectF mRectF;

    /**
     * 文本宽度
     */
    private float txtWidth;

    /**
     * 文本高度
     */
    private float txtHeight;


    /**
     * Only the inflation constructor exists, so an AttributeSet must be supplied.
     */
    public CircleProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttrs(context, attributeSet);
        initVariable();
    }

    private void initAttrs(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attributeSet, R.styleable.CircleProgressbar, 0, 0
        );

        // The fallback dimensions are used as raw pixels: an 80 px radius and a 10 px stroke. The
        // fallback colours are opaque red for the ring and white for the text.
        radius = typedArray.getDimension(R.styleable.CircleProgressbar_radius, 80);
        strokeWidth = typedArray.getDimension(R.styleable.CircleProgressbar_strokeWidth, 10);
        ringColor = typedArray.getColor(R.styleable.CircleProgressbar_ringColor, 0xffff0000);
        textColor = typedArray.getColor(R.styleable.CircleProgressbar_textColor, 0XFFFFFFFF);
        typedArray.recycle();
    }

    private void initVariable() {
        mRectF = new RectF();

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        // The text size is half the radius, so a radius of 80 gives 40 px text. txtHeight is
        // measured once at this size; ascent is negative, hence abs.
        textPaint.setTextSize(radius / 2);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        txtHeight = fontMetrics.descent + Math.abs(fontMetrics.ascent);
    }


    /**
     * The arc sweeps 360 * current / total degrees starting from -90, which is twelve o'clock. For
     * example, 25 of 100 sweeps 90 degrees and ends at three o'clock.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // 进度小于0时不绘制
        if (!(currentProgress >= 0)) {
            // Because the test is a negated >=, NaN also returns here, since every comparison with
            // NaN is false.
            return;
        }

        // 绘制进度圆弧
        canvas.drawArc(mRectF, -90, 360f * currentProgress / totalProgress, false, ringPaint);

        // The cast truncates rather than rounds, so 42.7 shows as "42%".
        String progress = String.valueOf((int) currentProgress) + "%";
        txtWidth = textPaint.measureText(progress, 0, progress.length());
        // Half the measured width is subtracted to centre the text horizontally. The baseline sits
        // a quarter of the full text height below centre, which roughly centres the glyphs
        // vertically.
        canvas.drawText(progress, getWidth() / 2 - txtWidth / 2, getHeight() / 2 + txtHeight / 4, textPaint);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The rectangle is inset by strokeWidth inside the radius. For a 200x200 view with radius
        // 80 and stroke 10, left = 100 - 80 + 10 = 30 and right = 170. Until the first layout the
        // rect is empty.
        super.onLayout(changed, left, top, right, bottom);
        // 圆弧的绘制范围，注意边界留出画笔宽度的间距
        mRectF.set(getWidth() / 2 - radius + strokeWidth, getHeight() / 2 - radius + strokeWidth,
                getWidth() / 2 + radius - strokeWidth, getHeight() / 2 + radius - strokeWidth);
    }

    /**
     * The value is not clamped. postInvalidate lets this be called from any thread.
     */
    public void setProgress(float progress) {
        this.currentProgress = progress;
        postInvalidate();
    }

}
