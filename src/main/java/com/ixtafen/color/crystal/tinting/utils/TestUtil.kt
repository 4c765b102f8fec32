/*
 * Turns every default image into a nearly finished saved game. testDoneAll loops over the images
 * inside an RxJavaCreate. For each image it builds one merge map, then calls createPreviewImage,
 * savePlayDataToPaper and savePlayConfigToDb in that order. The same map feeds both the preview
 * and the stored merge keys. A fresh UUID ties the stored play data to its play-info row.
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
import android.text.TextUtils
import android.util.SparseIntArray

import com.ixtafen.color.crystal.tinting.base.MainApplication
import com.ixtafen.color.crystal.tinting.config.Config
import com.ixtafen.color.crystal.tinting.database.dao.PlayInfoHelper
import com.ixtafen.color.crystal.tinting.database.dao.SvgInfoHelper
import com.ixtafen.color.crystal.tinting.database.obj.PlayInfoBean
import com.ixtafen.color.crystal.tinting.database.play.PlayDBUtil
import com.ixtafen.color.crystal.tinting.game.model.SvgPlayData
import com.ixtafen.color.crystal.tinting.game.utils.DrawAnyUtils
import com.zaldelia.svg.factory.model.svg.SvgBaseBean
import com.zaldelia.svg.factory.utils.svg.SvgParserUtils
import com.zaldelia.utils.BitmapUtils
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.MatrixUtils
import com.zaldelia.utils.ThumbnailUtil
import com.zaldelia.utils.rxjava.RxJavaCreate

import io.reactivex.ObservableEmitter

import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedList
import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

object TestUtil {
    /**
     * remaining is how many parts stay unmerged per image. end runs only from onComplete and not
     * from onError, where the error message is only logged.
     */
    fun testDoneAll(remaining: Int, end: () -> Unit) {
        LogUtils.err("testDoneAll", "start")
        object : RxJavaCreate<Boolean>() {
            override fun subscribe(emitter: ObservableEmitter<Boolean>?) {
                super.subscribe(emitter)
                val list = SvgInfoHelper.getInstance().getDefaultImages(getCurrentTime())
                for (bean in list) {
                    val code = UUID.randomUUID().toString()
                    val map = HashMap<Int, Int>()
                    val json = FileUtils.readFile(bean.path)
                    // Images whose file reads as empty are skipped and get no code, preview or
                    // row.
                    if (json.isNotEmpty()) {
                        val obj = JSONObject(json)
                        // Parsing here uses an identity matrix, because only the part keys are
                        // used from it.
                        val mData = SvgParserUtils.parserSvg(obj.getInt("version"), obj.getString("svg"), Matrix())
                        val it = mData.entries.iterator()
                        var isNext = false
                        // Merge parts until only `remaining` of them are left unmerged
                        while (it.hasNext() && !isNext) {
                            val entry = it.next()
                            // Before each key is added, the unmerged count is size minus merged.
                            // For example, with 10 parts and remaining 3, keys are added until 7
                            // are merged, and then the loop stops. With remaining 0, every key is
                            // merged.
                            if (remaining == mData.size - map.size) {
                                isNext = true
                                continue
                            }
                            map[entry.key] = entry.key
                        }
                        // The parsed shapes are dropped once the keys are copied, since
                        // createPreviewImage parses the file again at its own scale.
                        mData.clear()
                        val indexPath = createPreviewImage(bean.path, 100, map)
                        savePlayDataToPaper(code, map)
                        savePlayConfigToDb(bean.path, code, bean.code, indexPath)
                    }
                }
                emitter!!.onComplete()
            }

            override fun onComplete() {
                super.onComplete()
                end.invoke()
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                LogUtils.err("testDoneAll", e?.message)
            }
        }
    }

    /**
     * Renders the merge state of one image as a size-by-size PNG and returns its file path. The
     * path is built before any drawing. It is returned even when the path is empty, the JSON has
     * no svg, or a JSONException or OutOfMemoryError stops the drawing.
     */
    private fun createPreviewImage(path: String, size: Int, mMergeMap: Map<Int, Int>): String {
        val indexPathOutside = EWPathUtil.getPlayPreImagePath(MainApplication.CONTEXT, UUID.randomUUID().toString()) + ".png"
        if (!TextUtils.isEmpty(path)) {
            var bitmap: Bitmap? = null
            try {
                val readFile = FileUtils.readFile(path)
                val json = JSONObject(readFile)
                if (json.has("svg"))
                {
                    // Without a boxSize entry, a 500 by 500 box is assumed and passed to
                    // setAdapterMatrix together with the bitmap size.
                    var boxSize = floatArrayOf(500f, 500f)
                    val initialMatrix = Matrix()
                    if (json.has("boxSize")) {
                        boxSize = SvgParserUtils.jsonToBoxSize(json.getString("boxSize"), 500f, 500f)
                    }
                    bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap!!)
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    canvas.drawFilter = PaintFlagsDrawFilter(0, Paint
                            .ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                    val sizeF = size.toFloat()
                    MatrixUtils.setAdapterMatrix(initialMatrix, boxSize, sizeF, sizeF)
                    val data = SvgParserUtils.parserSvg(json.getInt("version"), json.getString("svg"), initialMatrix)
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    val array = SparseIntArray()
                    // Only merge keys present in this parse are copied, so keys missing from the
                    // file cannot affect the drawing.
                    for (key in mMergeMap.keys) {
                        if (data.containsKey(key))
                            array.put(key, key)
                    }
                    drawThumbnail(canvas, data, array, paint)
                    ThumbnailUtil.conversionFile(bitmap, Bitmap.CompressFormat.PNG, 100, indexPathOutside)
                }
            } catch (ignored: JSONException) {
            } catch (ignored: OutOfMemoryError) {
            } finally {
                // The bitmap is recycled in finally, after conversionFile, whatever the outcome.
                if (bitmap != null)
                    BitmapUtils.recycle(bitmap)
            }
        }
        return indexPathOutside
    }

    /**
     * Fills every part's path with its base gradient. The shared paint's alpha and colour filter
     * are switched per part, depending on whether its key is in mergerArray. get returns -1 for
     * absent keys.
     */
    private fun drawThumbnail(canvas: Canvas, mData: Map<Int, SvgBaseBean>, mergerArray: SparseIntArray, paint: Paint) {
        val cm = ColorMatrix()
        cm.setSaturation(0f)
        val colorFilter = ColorMatrixColorFilter(cm)
        paint.style = Paint.Style.FILL
        for (key in mData.keys) {
            val sub = mData[key]
            if (sub != null) {
                val index = mergerArray.get(key, -1)
                // Unmerged parts are drawn grey and half transparent
                if (index == -1) {
                    DrawAnyUtils.setPaintShader(null, paint, sub.baseGradient, 127)
                    paint.colorFilter = colorFilter
                } else {
                    DrawAnyUtils.setPaintShader(null, paint, sub.baseGradient)
                    paint.colorFilter = null
                }
                canvas.drawPath(sub.path, paint)
            }
        }
        // The shader is cleared so the paint does not keep the last part's gradient. The colour
        // filter stays as last set.
        paint.shader = null
    }

    /**
     * Debug builds use a fixed day in a later year. Release builds use the later of now and a
     * fixed earlier day. Calendar months count from zero, and set(year, month, day) keeps the
     * current time of day.
     */
    private fun getCurrentTime(): Long {
        var currentTime: Long
        currentTime = if (Config.APP_DEBUG) {
            val instance = Calendar.getInstance()
            instance.set(2030, 5, 1)
            instance.timeInMillis
        } else {
            val instance = Calendar.getInstance()
            instance.set(2018, 5, 1)
            val startTime = instance.timeInMillis
            if (startTime < System.currentTimeMillis()) {
                System.currentTimeMillis()
            } else {
                startTime
            }
        }
        return currentTime
    }

    /**
     * Stores play data under code via PlayDBUtil. It has the given keys merged, no illegal points
     * or clue keys, zero offset, scale 1 and openTip 0.
     */
    private fun savePlayDataToPaper(code: String, mMergeMap: Map<Int, Int>) {
        val mSvgPlayData = SvgPlayData()
        mSvgPlayData.illegalPoints = LinkedList()
        mSvgPlayData.mergeKeys = LinkedList(mMergeMap.keys)
        mSvgPlayData.clueKey = ArrayList()
        mSvgPlayData.mOffsetX = 0f
        mSvgPlayData.mOffsetY = 0f
        mSvgPlayData.mScale = 1f
        mSvgPlayData.openTip = 0
        PlayDBUtil.write(code, mSvgPlayData)
    }

    private fun savePlayConfigToDb(path: String, code: String, imageCode: String, imagePath: String) {
        // A new row starts at progress 0 and state 0. An existing row only gets state 0 and, when
        // imagePath is non-empty, the new preview path.
        if (PlayInfoHelper.getInstance().getGameConfigByCode(code) == null) {
            val bean = PlayInfoBean()
            bean.code = code
            bean.gameProgress = 0f
            if (!TextUtils.isEmpty(imagePath))
                bean.indexPath = imagePath
            bean.imageCode = imageCode
            bean.path = path
            bean.state = 0
            PlayInfoHelper.getInstance().addGameConfig(bean)
        } else {
            PlayInfoHelper.getInstance().changeState(code, 0)
            if (!TextUtils.isEmpty(imagePath))
                PlayInfoHelper.getInstance().changeIndexPath(code, imagePath)
        }
    }


}
