/*
 * Renders a title that cross-fades and scales between a default look and a selected look as
 * progress moves. The text is always drawn at maxTextSize into an offscreen bitmap the size of the
 * view. It is drawn twice: first in the default color with alpha falling as progress rises, then
 * in the select color with alpha rising. onDraw only copies that bitmap through a matrix that
 * scales it from minTextSize/maxTextSize up to 1. setProgress drives each update through drawText,
 * then updateMatrix, then an invalidate, and the bitmap and its canvas are built in onLayout and
 * rebuilt on any size change.
 */
package com.zaldelia.lib.ui.view.paper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.view.View

import androidx.core.view.ViewCompat

import com.zaldelia.lib.ui.util.DimensionUtil

class TextVariableView(context: Context) : View(context) {
    private val outlineWidth = DimensionUtil.dpToPx(context, 6f)
    /**
     * Set on the view canvas in onDraw, so the scaled bitmap is drawn with anti-aliasing and
     * bitmap filtering.
     */
    private val filter =
        PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val textPaint: Paint
    /**
     * Stays null until the first layout with a non-zero size; the canvas field below draws into
     * it.
     */
    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null
    private var title = ""
    private var progress = 0f
    private var maxTextSize: Float
    private var minTextSize: Float
    private var defaultColor: Int
    private var selectColor: Int
    private val matrix: Matrix
    private var defaultAlpha: Int
    private var selectAlpha: Int

    /**
     * 初始化画笔
     */
    private fun initPaint() {
        textPaint.strokeCap = Paint.Cap.ROUND
        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.CENTER
        // Text is rasterized only at this size; smaller sizes come from the matrix scale, never
        // from the paint.
        textPaint.textSize = maxTextSize
        textPaint.isFakeBoldText = true
    }

    /**
     * 设置当前进度
     *
     * @param fraction：从0到1
     */
    fun setProgress(fraction: Float) {
        // The value is not clamped: 0 gives the default look at minimum scale, and 1 gives the
        // selected look at full size.
        progress = fraction
        refresh()
    }

    /**
     * 设置文案
     */
    fun setTitle(title: String) {
        // Only stores the text; it shows after the next setProgress or bitmap rebuild.
        this.title = title
    }

    /**
     * 设置文本选中状态颜色
     */
    fun setTextSelectColor(selectColor: Int) {
        this.selectColor = selectColor
        // Takes the top byte of the ARGB int, so 0x80000000 gives 128 and the fade runs up to the
        // color's own alpha rather than 255; the new color shows at the next redraw.
        selectAlpha = selectColor shr 24 and 255
    }

    /**
     * 设置文本默认状态颜色
     */
    fun setTextDefaultColor(defaultColor: Int) {
        this.defaultColor = defaultColor
        defaultAlpha = defaultColor shr 24 and 255
    }

    /**
     * 设置最大字号大小
     */
    fun setMaxStateTextSize(maxTextSize: Float) {
        this.maxTextSize = maxTextSize
        // Keeps the paint in step so the next drawText uses the new size.
        textPaint.textSize = maxTextSize
    }

    /**
     * 设置最小字号大小
     */
    fun setMinStateTextSize(minTextSize: Float) {
        // Used only as a ratio against maxTextSize in updateMatrix.
        this.minTextSize = minTextSize
    }

    /**
     * 更新Matrix变换
     */
    private fun updateMatrix() {
        // This is a linear blend from min/max to 1. With 12dp and 20dp the ratio is 0.6, so
        // progress 0.5 gives 0.6 + 0.4 * 0.5 = 0.8.
        val scaleWeight = (1 - minTextSize / maxTextSize) * progress + minTextSize / maxTextSize
        // Pivots at the same point where drawText places the baseline, so the baseline stays fixed
        // while the text shrinks.
        matrix.setScale(
            scaleWeight,
            scaleWeight,
            width / 2f,
            height.toFloat() * 3 / 4
        )
    }

    /**
     * 重绘
     */
    private fun refresh() {
        // The bitmap is repainted before the invalidate because onDraw only copies it.
        drawText()
        updateMatrix()
        ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (null == bitmap || bitmap!!.isRecycled) {
            return
        }
        canvas?.drawFilter = filter
        canvas?.drawBitmap(bitmap!!, matrix, null)
    }

    /**
     * 绘制文本
     */
    private fun drawText() {
        // CLEAR resets every pixel to fully transparent, which drawing transparent in the default
        // mode would not do.
        canvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        textPaint.color = defaultColor
        // Setting the color also sets alpha, so alpha is overridden afterwards; progress 0.25
        // gives 255 * 0.75 = 191.
        textPaint.alpha = (defaultAlpha * (1 - progress)).toInt()
        canvas?.drawText(title, bitmap!!.width / 2f, bitmap!!.height * 3 / 4f, textPaint)
        textPaint.color = selectColor
        textPaint.alpha = (selectAlpha * progress).toInt()
        canvas?.drawText(title, bitmap!!.width / 2f, bitmap!!.height * 3 / 4f, textPaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        ensureBitmap()
    }

    private fun ensureBitmap() {
        // Layout can report a zero size, and no bitmap can be created for it.
        if (height <= 0 || width <= 0) {
            return
        }
        if (bitmap == null || bitmap!!.isRecycled ||
            width != bitmap?.width || height != bitmap?.height
        ) {
            if (bitmap != null && !bitmap!!.isRecycled) {
                bitmap?.recycle()
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            canvas = Canvas(bitmap!!)
            // Paints the new bitmap at the current progress so it is not shown blank.
            refresh()
        }
    }

    init {
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        maxTextSize = DimensionUtil.dpToPx(context, 20f)
        minTextSize = DimensionUtil.dpToPx(context, 12f)
        selectColor = Color.BLACK
        defaultColor = Color.parseColor("#808080")
        matrix = Matrix()
        defaultAlpha = 255
        selectAlpha = 255
        // initPaint runs last because it reads maxTextSize.
        initPaint()
    }
}
