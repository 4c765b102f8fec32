/*
 * Shows the bitmap passed to setImageBitmap, masked to the shape of the R.drawable.level bitmap
 * that Pixel loads at construction. The mask is drawn centred first. The image is then composited
 * over it with SRC_IN, so it appears only where the mask has pixels. Until both bitmaps exist, the
 * view is filled white.
 */
package com.ixtafen.color.crystal.tinting.game.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.ixtafen.color.crystal.tinting.R
import com.ixtafen.color.crystal.tinting.utils.bitmap.Pixel

class NativeAdImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private var mBitmap: Bitmap? = null
    private var mBitmapAd: Bitmap? = null
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mPorterDuff = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    private val mMatrix = Matrix()

    init {
        Pixel.with(context)
                .url(R.drawable.level).loadResult { _, bitmap ->
                    mBitmap = bitmap
                    invalidate()
                }.load()
    }

    override fun onDraw(canvas: Canvas) {
        if (mBitmap != null && mBitmapAd != null) {
            // An offscreen layer keeps SRC_IN compositing against the mask alone, not against
            // whatever lies beneath the view.
            val count = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
            val sx = (width - mBitmap!!.width) / 2f
            val sy = (height - mBitmap!!.height) / 2f
            canvas.drawBitmap(mBitmap!!, sx, sy, mPaint)
            mPaint.xfermode = mPorterDuff
            // The larger ratio makes the image cover the mask on both axes. For example, a 200x100
            // mask and a 100x100 image give max(2, 1) = 2.
            val scale = Math.max(mBitmap!!.width.toFloat() / mBitmapAd!!.width, mBitmap!!.height.toFloat() / mBitmapAd!!.height)
            val dx = (width - mBitmapAd!!.width) / 2f
            val dy = (height - mBitmapAd!!.height) / 2f
            // The translate centres the image in the view. Scaling about the view centre keeps it
            // centred after scaling.
            mMatrix.setTranslate(dx, dy)
            mMatrix.postScale(scale, scale, width / 2f, height / 2f)
            canvas.drawBitmap(mBitmapAd!!, mMatrix, mPaint)
            canvas.restoreToCount(count)
            // Clearing the xfermode lets the next frame draw the mask normally.
            mPaint.xfermode = null
        } else {
            canvas.drawColor(Color.WHITE)
        }
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        // Kept for onDraw, which needs it before it composites anything.
        mBitmapAd = bm
    }
}
