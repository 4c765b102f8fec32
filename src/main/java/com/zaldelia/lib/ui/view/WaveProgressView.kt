/*
 * Draws a circular progress gauge: two translucent waves whose level follows progress, masked to a
 * circle, with the whole percentage printed in the middle. onLayout builds contentRect, diameter
 * and the circular clipPath. setProgress animates progress and requests redraws. onDraw shifts the
 * canvas by translateY, then paints the waves and the text with one shared Paint, and each pass
 * sets its own colour. Drawing is skipped until a layout has produced a non-empty contentRect.
 */
package com.zaldelia.lib.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.zaldelia.lib.ui.util.ColorUtil
import com.zaldelia.lib.ui.util.DimensionUtil
import kotlin.math.min

/**
 * A circular wave progress indicator.
 */
class WaveProgressView : View {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val contentRect = RectF()
    private val clipPath = Path()

    private var progress: Float = 0f
    private var waveOffset: Float = 0f
    private var diameter: Float = 0f
    private var radius: Float = 0f
    private var animator: ValueAnimator? = null

    private val padding: Float
    private val inset: Float
    private val translateY: Float

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        padding = if (DimensionUtil.isTablet(context)) DimensionUtil.dpToPx(context, 18f) else DimensionUtil.dpToPx(context, 12f)
        inset = DimensionUtil.dpToPx(context, 0f)
        translateY = DimensionUtil.dpToPx(context, 2f)

        setLayerType(LAYER_TYPE_SOFTWARE, null)
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        paint.isFakeBoldText = true
        paint.textSize = DimensionUtil.dpToPx(context, 11f)
    }

    /**
     * Centres clipPath on contentRect and scales it uniformly about that centre until it fits. For
     * a 200x100 rect, the circle from onLayout has 200x200 bounds. The scale is then min(1, 0.5) =
     * 0.5, so the final circle is 100 across, which matches diameter.
     */
    private fun fitPathToBounds() {
        if (clipPath.isEmpty || contentRect.isEmpty) return
        val bounds = RectF()
        clipPath.computeBounds(bounds, false)
        val matrix = Matrix()
        matrix.setTranslate(contentRect.centerX() - bounds.centerX(), contentRect.centerY() - bounds.centerY())
        val scale = min(contentRect.width() / bounds.width(), contentRect.height() / bounds.height())
        matrix.postScale(scale, scale, contentRect.centerX(), contentRect.centerY())
        clipPath.transform(matrix)
    }

    /**
     * Takes effect at the next draw; no redraw is requested here.
     */
    fun setWaveColor(color: Int) {
        waveColor = color
    }

    /**
     * A single-value ValueAnimator runs from 0 to target - from, so each frame adds part of that
     * delta to the start value: going from 0.2 to 0.5, the halfway frame gives 0.35. Cancelling a
     * running animator first makes the new run start wherever the old one stopped.
     */
    fun setProgress(target: Float) {
        animator?.let { if (it.isRunning) it.cancel() }
        val from = progress
        animator = ValueAnimator.ofFloat(target - from).apply {
            duration = 1_000L
            interpolator = LinearInterpolator()
            addUpdateListener { va ->
                progress = from + (va.animatedValue as Float)
                postInvalidateOnAnimation()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (contentRect.isEmpty) return
        canvas.translate(0f, translateY)
        drawWaves(canvas, paint)
        drawPercentText(canvas, paint)
    }

    /**
     * An offscreen layer first receives the white circle. SRC_ATOP then lets each wave paint only
     * where the circle already is, and restoreToCount composites the result onto the view. The
     * xfermode is cleared afterwards so the text draws normally.
     */
    private fun drawWaves(canvas: Canvas, paint: Paint) {
        paint.color = Color.WHITE
        val saveCount = canvas.saveLayer(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            null,
            Canvas.ALL_SAVE_FLAG
        )
        canvas.drawPath(clipPath, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)

        paint.color = ColorUtil.withAlpha(waveColor, 200)
        canvas.drawPath(getPath(), paint)
        paint.color = ColorUtil.withAlpha(waveColor, 120)
        canvas.drawPath(getSecondWavePath(), paint)

        canvas.restoreToCount(saveCount)
        paint.xfermode = null
    }

    private fun drawPercentText(canvas: Canvas, paint: Paint) {
        // toInt truncates, so 0.999 shows as 99%.
        val text = "${(progress * 100).toInt()}%"
        val textHeight = paint.fontMetrics.bottom - paint.fontMetrics.top
        paint.color = Color.BLACK
        // The baseline works out to height/2 + fontMetrics.bottom, e.g. 53 for height 100 and
        // bottom 3. Horizontal centring comes from the CENTER alignment set in the constructor.
        canvas.drawText(
            text,
            width / 2f,
            (height + textHeight) / 2 + (paint.fontMetrics.bottom + paint.fontMetrics.top) / 2f,
            paint
        )
    }

    /**
     * Both waves use this colour, at alpha 200 for the front wave and 120 for the back one.
     */
    private var waveColor = Color.WHITE

    /**
     * Four quadratic segments of half a wavelength each alternate waveHeight below and above
     * offsetY. Together they span 2 * diameter, starting one diameter left of the circle; lines
     * then drop to the view's bottom and close the shape. With waveOffset 0, width 200 and
     * diameter 160, the crests run from -140 to 180, which is the circle's right edge.
     */
    private fun getPath(): Path {
        val path = Path()
        path.reset()

        val waveLength = diameter / 4
        val waveHeight = diameter / 12
        val offsetX = (width.toFloat() - diameter) / 2 - diameter + waveOffset
        // The level starts diameter/15 above the circle's bottom and rises by progress * (diameter
        // - waveHeight). For height 200 and diameter 120, the bottom is 160, so progress 0.5 gives
        // 97.
        val offsetY = (height.toFloat() + diameter) / 2 - diameter / 15 - progress * (diameter - waveHeight)

        path.moveTo(offsetX, offsetY)
        path.quadTo(offsetX + waveLength, offsetY + waveHeight, offsetX + 2 * waveLength, offsetY)
        path.quadTo(offsetX + 3 * waveLength, offsetY - waveHeight, offsetX + 4 * waveLength, offsetY)
        path.quadTo(offsetX + diameter + waveLength, offsetY + waveHeight, offsetX + diameter + 2 * waveLength, offsetY)
        path.quadTo(
            offsetX + diameter + 3 * waveLength,
            offsetY - waveHeight,
            offsetX + diameter + 4 * waveLength,
            offsetY
        )
        path.lineTo((width.toFloat() + diameter) / 2f, height.toFloat())
        path.lineTo((width.toFloat() - diameter) / 2, height.toFloat())
        path.close()
        return path
    }

    /**
     * Like getPath, but with lower crests (diameter/14) and shifted left by diameter/5, so its
     * crests are offset from the front wave's.
     */
    private fun getSecondWavePath(): Path {
        val path = Path()
        path.reset()

        val waveLength = diameter / 4
        val waveHeight = diameter / 14
        val offsetX = (width.toFloat() - diameter) / 2 - diameter + waveOffset - diameter / 5
        val offsetY = (height.toFloat() + diameter) / 2 - diameter / 15 - progress * (diameter - waveHeight)

        path.moveTo(offsetX, offsetY)
        path.quadTo(offsetX + waveLength, offsetY + waveHeight, offsetX + 2 * waveLength, offsetY)
        path.quadTo(offsetX + 3 * waveLength, offsetY - waveHeight, offsetX + 4 * waveLength, offsetY)
        path.quadTo(offsetX + diameter + waveLength, offsetY + waveHeight, offsetX + diameter + 2 * waveLength, offsetY)
        path.quadTo(
            offsetX + diameter + 3 * waveLength,
            offsetY - waveHeight,
            offsetX + diameter + 4 * waveLength,
            offsetY
        )
        path.lineTo((width.toFloat() + diameter) / 2f, height.toFloat())
        path.lineTo((width.toFloat() - diameter) / 2, height.toFloat())
        path.close()
        return path
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // A zero width keeps the previous geometry; contentRect, diameter and clipPath change only
        // here.
        if (width <= 0) return

        contentRect.set(
            inset + padding,
            inset + padding,
            width - inset - padding,
            height - inset - padding
        )
        diameter = min(contentRect.width(), contentRect.height())
        radius = diameter / 2f

        clipPath.reset()
        clipPath.addCircle(contentRect.centerX(), contentRect.centerY(), contentRect.width() / 2f, Path.Direction.CW)
        fitPathToBounds()
    }
}
