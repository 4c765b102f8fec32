/*
 * Renders a grayscale preview PNG from an svg JSON file. The file's boxSize and the target size
 * give a fitting Matrix, and SvgParserUtils parses the svg text at the stored version into path
 * beans. Each bean is drawn twice through a zero-saturation colour filter. One overload allocates,
 * saves and recycles its own bitmap; the other reuses the caller's Canvas and Bitmap, clears them
 * first and leaves recycling to the caller. Both write the PNG to desPath and empty the parsed
 * bean list.
 */
package com.ixtafen.color.crystal.tinting.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import com.ixtafen.color.crystal.tinting.game.utils.DrawAnyUtils
import com.zaldelia.svg.factory.model.svg.SvgBaseBean
import com.zaldelia.svg.factory.utils.svg.SvgParserUtils
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.MatrixUtils
import com.zaldelia.utils.ThumbnailUtil
import org.json.JSONException
import org.json.JSONObject

object ImageUtils {

    /**
     * create preview image
     * */
    fun createPreviewImage(
        srcPath: String,
        desPath: String,
        parentWidth: Float,
        parentHeight: Float
    ) {
        // The file must hold JSON with boxSize, version and svg keys; bad JSON or a missing key
        // throws JSONException to the caller.
        val jsonData = FileUtils.readFile(srcPath)
        val jsonObject = JSONObject(jsonData)
        val customizeBoxSize: FloatArray = SvgParserUtils.jsonToBoxSize(
            jsonObject.getString("boxSize"),
            parentWidth,
            parentHeight
        )
        val matrix = Matrix()
        // Fills matrix so the box maps into parentWidth by parentHeight; the same matrix is then
        // used for parsing and shading.
        MatrixUtils.setAdapterMatrix(
            matrix,
            customizeBoxSize,
            parentWidth,
            parentHeight
        )
        val list: MutableList<SvgBaseBean> = SvgParserUtils.parserSvg(
            jsonObject.getInt("version"),
            jsonObject.getString("svg"),
            matrix
        ).values.toMutableList()
        // Sizes are truncated to whole pixels; e.g. 300.7 becomes 300.
        createSvgStuImage(
            list,
            matrix,
            parentWidth.toInt(),
            parentHeight.toInt(),
            desPath
        )
    }


    /**
     * create preview image
     * */
    private fun createSvgStuImage(
        svgBeanList: MutableList<SvgBaseBean>,
        matrix: Matrix,
        width: Int,
        height: Int,
        outputPath: String
    ) {
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.isFilterBitmap = true
        // Clears no flags and sets flag value 3, which is ANTI_ALIAS_FLAG plus FILTER_BITMAP_FLAG,
        // on every draw.
        canvas.drawFilter = PaintFlagsDrawFilter(
            0,
            3
        )
        val cm = ColorMatrix()
        // Saturation 0 turns every fill and gradient to gray.
        cm.setSaturation(0f)
        paint.colorFilter = ColorMatrixColorFilter(cm)
        // The first pass draws each path filled and stroked with round caps and joins; the second
        // pass draws the same paths filled only, on top.
        paint.style = Paint.Style.FILL_AND_STROKE

        svgBeanList.forEach {
            val gradient = it.baseGradient
            DrawAnyUtils.setPaintShader(matrix, paint, gradient, 229)
            canvas.drawPath(it.path, paint)
        }

        paint.style = Paint.Style.FILL
        svgBeanList.forEach {
            val gradient = it.baseGradient
            DrawAnyUtils.setPaintShader(matrix, paint, gradient, 229)
            canvas.drawPath(it.path, paint)
        }
        paint.shader = null
        ThumbnailUtil.conversionFile(
            bmp,
            Bitmap.CompressFormat.PNG,
            100,
            outputPath
        )
        // Recycled only after conversionFile has written it out.
        bmp.recycle()
        // Empties the list built in createPreviewImage, releasing the parsed beans.
        svgBeanList.clear()
    }


    /**
     * create preview image
     * */
    @Throws(JSONException::class)
    fun createPreviewImage(
        srcPath: String,
        desPath: String,
        canvas: Canvas,
        bitmap: Bitmap,
        parentWidth: Float,
        parentHeight: Float
    ) {
        val jsonData = FileUtils.readFile(srcPath)
        val jsonObject = JSONObject(jsonData)
        val customizeBoxSize: FloatArray = SvgParserUtils.jsonToBoxSize(
            jsonObject.getString("boxSize"),
            parentWidth,
            parentHeight
        )
        val matrix = Matrix()
        MatrixUtils.setAdapterMatrix(
            matrix,
            customizeBoxSize,
            parentWidth,
            parentHeight
        )
        val list: MutableList<SvgBaseBean> = SvgParserUtils.parserSvg(
            jsonObject.getInt("version"),
            jsonObject.getString("svg"),
            matrix
        ).values.toMutableList()
        // The caller's canvas must draw into bitmap, since bitmap is what gets saved; both should
        // be at least parentWidth by parentHeight.
        createSvgStuImage(
            list,
            canvas,
            bitmap,
            matrix,
            desPath
        )
    }

    /**
     * create preview image
     * */
    private fun createSvgStuImage(
        svgBeanList: MutableList<SvgBaseBean>,
        canvas: Canvas,
        bitmap: Bitmap,
        matrix: Matrix,
        outputPath: String
    ) {

        // CLEAR resets every pixel to transparent so nothing from an earlier preview shows
        // through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.isFilterBitmap = true
        canvas.drawFilter = PaintFlagsDrawFilter(
            0,
            3
        )
        val cm = ColorMatrix()
        cm.setSaturation(0f)
        paint.colorFilter = ColorMatrixColorFilter(cm)
        paint.style = Paint.Style.FILL_AND_STROKE

        svgBeanList.forEach {
            val gradient = it.baseGradient
            DrawAnyUtils.setPaintShader(matrix, paint, gradient, 229)
            canvas.drawPath(it.path, paint)
        }

        paint.style = Paint.Style.FILL
        svgBeanList.forEach {
            val gradient = it.baseGradient
            DrawAnyUtils.setPaintShader(matrix, paint, gradient, 229)
            canvas.drawPath(it.path, paint)
        }
        paint.shader = null
        ThumbnailUtil.conversionFile(
            bitmap,
            Bitmap.CompressFormat.PNG,
            100,
            outputPath
        )
        // bitmap is not recycled here, so the caller can reuse it for the next preview.
        svgBeanList.clear()
    }
}
