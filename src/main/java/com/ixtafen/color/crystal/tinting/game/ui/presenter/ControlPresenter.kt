/*
 * Drives a rotation puzzle that runs inside a Flutter view, over the method channel named by
 * POLY_CHANNEL. initControl creates the view and channel and installs the callback handler. After
 * the first frame, initGame sends an "init" map holding the svg text and display settings. Replies
 * from the Flutter side ("didCompleteAnimation", "didComplete", "didSnapshot") update the flags
 * and are passed on to OnControlListener. Snapshot requests and the "didSnapshot" handler share
 * mPreImgPath and isShareState, which decide whether a finished image goes straight to the
 * listener or is first made into a share image. Background gradient colors are saved through
 * GameConfigUtil and read back for each new init.
 */
package com.ixtafen.color.crystal.tinting.game.ui.presenter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PointF
import android.graphics.RectF
import android.text.TextUtils
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle

import com.ixtafen.color.crystal.tinting.R
import com.ixtafen.color.crystal.tinting.base.MainApplication
import com.ixtafen.color.crystal.tinting.config.Config
import com.ixtafen.color.crystal.tinting.database.dao.RotaDbHelper
import com.ixtafen.color.crystal.tinting.database.obj.RotaInfoBean
import com.ixtafen.color.crystal.tinting.game.utils.DrawAnyUtils
import com.ixtafen.color.crystal.tinting.utils.EWPathUtil
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil
import com.zaldelia.svg.factory.model.gradient.LinearColor
import com.zaldelia.utils.BitmapUtils
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ThumbnailUtil
import com.zaldelia.utils.rxjava.RxJavaCreate
import com.google.gson.Gson

import io.flutter.facade.Flutter
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Random
import java.util.UUID

import kotlin.math.min

import org.json.JSONArray
import org.json.JSONException

/**
 * Owns one FlutterView and its channel. Every method that sends through mChannel uses !!, so it
 * throws a NullPointerException if called before initControl.
 */
class ControlPresenter(private val mContext: Context, private val mListener: OnControlListener) {

    companion object {

        /**
         * Sent as "centerAnchor" in every init map built in this class.
         */
        private const val OFFSET_ANCHOR = 0.4f
        /**
         * Saves the colors as a JSON array string, with the gradient type under a separate key.
         * For example, intArrayOf(Color.WHITE, Color.BLACK) is stored as "[-1,-16777216]".
         * getBgColors parses that string back.
         */
        fun upBgColors(gradientType: String, colors: IntArray) {
            JSONArray().run {
                colors.forEach {
                    put(it)
                }
                GameConfigUtil.GET_ROTA_BG_COLORS.value(toString())
                GameConfigUtil.GET_ROTA_BG_COLORS_TYPE.value(gradientType)
            }
        }

        /**
         * Returns two white entries when nothing is stored, since isEmpty is true for both null
         * and "". Otherwise Gson parses the saved JSON array, and the !! throws if Gson returns
         * null.
         */
        fun getBgColors(): IntArray {
            mutableListOf<Int>().run {
                val bgColors = GameConfigUtil.GET_ROTA_BG_COLORS.value<String>()
                if (TextUtils.isEmpty(bgColors)) {
                    add(Color.WHITE)
                    add(Color.WHITE)
                } else {
                    addAll(Gson().fromJson(bgColors, IntArray::class.java)!!.toList())
                }
                return toIntArray()
            }
        }

        /**
         * Each of these helpers builds one key/value entry for the argument maps sent over the
         * channel. The key strings are the argument names the channel receives.
         */
        fun getSimplePair(isSimple: Boolean): Pair<String, Boolean> {
            return Pair("simple", isSimple)
        }

        fun getFixedAxisPair(axis: String): Pair<String, String> {
            return Pair("fixedAxis", axis)
        }

        fun getStandardSvgPair(isStandard: Boolean): Pair<String, Boolean> {
            return Pair("standardSvg", isStandard)
        }

        fun getSvgContentPair(content: String): Pair<String, String> {
            return Pair("svg", content)
        }

        fun getHideCompleteOutlinePair(isHide: Boolean): Pair<String, Boolean> {
            return Pair("hideCompleteOutline", isHide)
        }

        fun getDeviationAnglePair(deviation: Float): Pair<String, Float> {
            return Pair("deviationAngle", deviation)
        }

        fun getSingleAngleCompletePair(isSingleAngle: Boolean): Pair<String, Boolean> {
            return Pair("singleAngleComplete", isSingleAngle)
        }

        fun getCenterAnchorPair(centerAnchor: Float): Pair<String, Float> {
            return Pair("centerAnchor", centerAnchor)
        }

        fun getCompletePair(complete: Boolean): Pair<String, Boolean> {
            return Pair("complete", complete)
        }

        /**
         * Produces the same "simple" key as getSimplePair.
         */
        fun getSimpleStatePair(simple: Boolean): Pair<String, Boolean> {
            return Pair("simple", simple)
        }

        fun getCompleteFactorPair(factor: Float): Pair<String, Float> {
            return Pair("completeFactor", factor)
        }

        fun getRotateFrictionPair(rotate: Float): Pair<String, Float> {
            return Pair("rotateFriction", rotate)
        }

        fun getFlingFrictionPair(fling: Float): Pair<String, Float> {
            return Pair("flingFriction", fling)
        }

        /**
         * Every caller in this class passes (-1,-1) here and (1,1) to getGradientEndPair.
         */
        fun getGradientBeginPair(array: DoubleArray): Pair<String, DoubleArray> {
            return Pair("gradientBegin", array)
        }

        fun getGradientEndPair(array: DoubleArray): Pair<String, DoubleArray> {
            return Pair("gradientEnd", array)
        }

        fun getGradientTypePair(type: String): Pair<String, String> {
            return Pair("gradientType", type)
        }

        fun getBgColorsPair(colors: IntArray): Pair<String, IntArray> {
            return Pair("bgColors", colors)
        }

        // Sends every stored rotation svg to Flutter one after another and logs the ones it rejects
        fun testRotaSvg(activity: Activity, viewGroup: ViewGroup, lifecycle: Lifecycle) {
            // Test-only view and channel, separate from mFlutterView and mChannel. They reuse the
            // same channel name.
            val view = Flutter.createView(activity, lifecycle, null)
            viewGroup.addView(view)
            val channel = MethodChannel(view, POLY_CHANNEL)
            // Runs on the UI thread after the view has been added, so the channel already exists
            // when the first svg is sent.
            viewGroup.post {
                object : RxJavaCreate<List<RotaInfoBean>>() {
                    override fun onNext(rotaList: List<RotaInfoBean>) {
                        super.onNext(rotaList)
                        var index = 0
                        // Only one svg is in flight at a time. Each "testSvgResult" reply logs the
                        // current path if the reply is false, then advances index and sends the
                        // next one. With three entries: 0 is sent below, replies move index to 1,
                        // then 2, then 3, and the total 3 is logged.
                        channel.setMethodCallHandler { call, _ ->
                            when (call.method) {
                                "testSvgResult" -> {
                                    // The reply argument must be a Boolean. Any other value,
                                    // including null, makes the cast throw.
                                    if (!(call.arguments as Boolean)) {
                                        LogUtils.err(
                                            "testSvgResult", "旋转素材异常",
                                            rotaList[index].svgPath
                                        )
                                    }
                                    index++
                                    if (index < rotaList.size) {
                                        testRotaSvg(channel, rotaList[index].svgPath!!)
                                    } else {
                                        LogUtils.err(
                                            "testSvgResult", "总数:$index" +
                                                    "   旋转素材检测完成!!!!!"
                                        )
                                    }
                                }
                            }
                        }
                        // Starts the chain. An empty list sends nothing and never logs a total.
                        if (index < rotaList.size) testRotaSvg(channel, rotaList[index].svgPath!!)
                    }

                    @Throws(JSONException::class)
                    override fun subscribe(emitter: ObservableEmitter<List<RotaInfoBean>>) {
                        super.subscribe(emitter)
                        // Emits the whole list from the database in a single onNext.
                        emitter.onNext(RotaDbHelper.INSTANCE.getRotaInfos())
                        emitter.onComplete()
                    }
                }
            }
        }

        /**
         * Reads the file as UTF-8 and sends it with standardSvg set to false. The reply comes back
         * as "testSvgResult".
         */
        private fun testRotaSvg(channel: MethodChannel, svgPath: String) {
            val args = mapOf(
                getStandardSvgPair(false),
                getSvgContentPair(FileUtils.readFile(svgPath, "UTF-8"))
            )
            channel.invokeMethod("testSvg", args)
        }

        /**
         * The same name is used for both the game channel and the test channel.
         */
        const val POLY_CHANNEL = "com.ixtafen/poly360"
    }

    /**
     * Set once in initControl and used by every call that talks to Flutter.
     */
    private var mFlutterView: FlutterView? = null
    private var mChannel: MethodChannel? = null
    /**
     * Readable from outside. It is set by initGame and set to true by the "didComplete" callback.
     */
    var isCompleteState = false; private set
    /**
     * Passed to onDidAnimationEnd when the entry animation finishes.
     */
    private var isNewGame = false
    /**
     * True after each initGame and false after enterSimplerState.
     */
    private var isCanUseTip = false
    /**
     * Chooses what "didSnapshot" does: when true, createShareFactor post-processes the file; when
     * false, the path goes straight to the listener. Only initGame resets it.
     */
    private var isShareState = false
    /**
     * When true, "didCompleteAnimation" requests a preview snapshot.
     */
    private var isCreatePreImage = false
    /**
     * Start time of the current play, used for the duration passed to onGameComplete.
     */
    private var mPlayStartTime = 0L

    /**
     * Path of the latest requested snapshot, either preview or share. "didSnapshot" reads it.
     */
    private var mPreImgPath: String? = null
    /**
     * Guards the one-time init on the first frame, and blocks background changes until then.
     */
    private var isFirstTime = true

    fun canUseTip(): Boolean {
        return isCanUseTip
    }

    /**
     * The channel and its handler are set up before the first frame, so "init" is sent only after
     * the view has drawn. A played entry starts as complete and not new; an unplayed one starts as
     * new and not complete.
     */
    fun initControl(
        activity: Activity, viewGroup: ViewGroup, lifecycle: Lifecycle,
        onlyKey: String, filePath: String, isPlayed: Boolean
    ) {
        mFlutterView = Flutter.createView(activity, lifecycle, null)
        viewGroup.addView(mFlutterView)
        mChannel = MethodChannel(mFlutterView!!, POLY_CHANNEL)
        initChannelCallback()
        mFlutterView!!.addFirstFrameListener {
            if (isFirstTime) {
                initGame(onlyKey, false, filePath, !isPlayed, isPlayed)
                isFirstTime = false
            }
        }
    }

    /**
     * The flags are reset right away, before the background work. Callbacks that arrive after this
     * call see the new game's state.
     */
    fun initGame(
        onlyKey: String, replay: Boolean, filePath: String,
        newGame: Boolean, isComplete: Boolean
    ) {
        isCanUseTip = true
        isShareState = false
        isNewGame = newGame
        isCreatePreImage = newGame
        this.isCompleteState = isComplete
        // subscribe does the database and file reads and builds the argument map. onNext forwards
        // the map as "init".
        object : RxJavaCreate<Any>(Schedulers.newThread()) {
            override fun onNext(params: Any) {
                super.onNext(params)
                mChannel!!.invokeMethod("init", params)
                // Receives true when the puzzle still has to be solved.
                mListener.onInitResult(!isComplete)
                // The timer starts when "init" is sent, so file loading is not counted in the play
                // time.
                mPlayStartTime = System.currentTimeMillis()
            }

            @Throws(JSONException::class)
            override fun subscribe(emitter: ObservableEmitter<Any>?) {
                super.subscribe(emitter)
                // A resumed game makes a preview only if its database row has no preview path yet.
                // The !! throws if onlyKey has no row.
                if (!newGame) {
                    val info = RotaDbHelper.INSTANCE.getRotaInfo(onlyKey)
                    isCreatePreImage = TextUtils.isEmpty(info!!.preImgPath)
                }
                // The replay map has no gradient or background keys. The non-replay map adds the
                // gradient and the stored colors. fixedAxis is "x" when Config.ALL_ROTA_SIMPLE is
                // set, otherwise "".
                val result = if (replay) {
                    mapOf(
                        getFixedAxisPair(if (Config.ALL_ROTA_SIMPLE) "x" else ""),
                        getHideCompleteOutlinePair(true),
                        getCenterAnchorPair(OFFSET_ANCHOR),
                        getStandardSvgPair(false),
                        getSvgContentPair(FileUtils.readFile(filePath, "UTF-8")),
                        getCompletePair(isComplete)
                    )
                } else {
                    // Needs a stored gradient type because of the !!. Unlike the colors, there is
                    // no fallback value.
                    val type = GameConfigUtil.GET_ROTA_BG_COLORS_TYPE.value<String>()
                    mapOf(
                        getFixedAxisPair(if (Config.ALL_ROTA_SIMPLE) "x" else ""),
                        getStandardSvgPair(false),
                        getHideCompleteOutlinePair(true),
                        getCenterAnchorPair(OFFSET_ANCHOR),
                        getSvgContentPair(FileUtils.readFile(filePath, "UTF-8")),
                        getGradientBeginPair(doubleArrayOf(-1.0, -1.0)),
                        getGradientEndPair(doubleArrayOf(1.0, 1.0)),
                        getGradientTypePair(type!!),
                        getBgColorsPair(getBgColors()),
                        getCompletePair(isComplete)
                    )
                }
                emitter?.onNext(result)
                emitter?.onComplete()
            }
        }
    }

    /**
     * Changes the running game with "fixAxis" instead of sending a new init. canUseTip then
     * returns false until the next initGame.
     */
    fun enterSimplerState(filePath: String) {
        isCanUseTip = false
        // Each axis is picked with equal odds. The listener receives 0 for the x axis fixed
        // (horizontal hint) and 1 for the y axis.
        val isHorizontalFix = Random().nextFloat() < 0.5f
        fixAxisState(if (isHorizontalFix) "x" else "y")
        mListener.onEnterSimple(if (isHorizontalFix) 0 else 1)
    }

    /**
     * Builds a fresh init map with simple set to true and complete set to false, and no background
     * keys.
     */
    private fun enterSimple(filePath: String) {
        object : RxJavaCreate<Any>(Schedulers.newThread()) {
            override fun onNext(params: Any) {
                super.onNext(params)
                mChannel!!.invokeMethod("init", params)
            }

            @Throws(JSONException::class)
            override fun subscribe(emitter: ObservableEmitter<Any>?) {
                super.subscribe(emitter)
                val result = mapOf(
                    getSimpleStatePair(true),
                    getHideCompleteOutlinePair(true),
                    getCenterAnchorPair(OFFSET_ANCHOR),
                    getStandardSvgPair(false),
                    getSvgContentPair(FileUtils.readFile(filePath, "UTF-8")),
                    getCompletePair(false)
                )
                emitter?.onNext(result)
                emitter?.onComplete()
            }
        }
    }

    /**
     * Only asks Flutter to play the completion. isCompleteState changes only when "didComplete"
     * comes back.
     */
    fun playComplete() {
        mChannel!!.invokeMethod("complete", null)
    }

    /**
     * The result arrives later as "didSnapshot". Note the key mapping: hideColor is sent as
     * "outlineOnly", and hideOutline is sent as "outline".
     */
    private fun createImage(
        path: String, width: Int, height: Int, isBlur: Boolean,
        hideColor: Boolean, hideOutline: Boolean
    ) {
        val map = mapOf(
            "path" to path,
            "width" to width,
            "height" to height,
            "blur" to isBlur,
            "outlineOnly" to hideColor,
            "outline" to hideOutline
        )
        mChannel!!.invokeMethod("snapshot", map)
    }

    /**
     * Sends "clear" with no arguments.
     */
    private fun clearGameCanvas() {
        mChannel!!.invokeMethod("clear", null)
    }

    /**
     * Skipped before the first frame. changeBgColor has already saved the colors, so a non-replay
     * init picks them up from storage.
     */
    private fun changeRotaBgColor(gradientType: String, bgColors: IntArray) {
        if (!isFirstTime) {
            val map = mapOf(
                getGradientBeginPair(doubleArrayOf(-1.0, -1.0)),
                getGradientEndPair(doubleArrayOf(1.0, 1.0)),
                getGradientTypePair(gradientType),
                getBgColorsPair(bgColors)
            )
            mChannel!!.invokeMethod("changeBackground", map)
        }
    }

    /**
     * The axis string is sent as the whole argument, not inside a map.
     */
    private fun fixAxisState(axis: String) {
        mChannel!!.invokeMethod("fixAxis", axis)
    }

    /**
     * A square whose side is half the shorter screen side. For example, a 1080x2340 screen gives
     * min(540,1170) = 540. The path is returned before the file exists; "didSnapshot" checks for
     * the file.
     */
    private fun createPreImage(): String {
        val path = EWPathUtil.getPlayPreImagePath(mContext, "${UUID.randomUUID()}.png")
        val size = min(ScreenUtils.getScreenWidth() / 2, ScreenUtils.getScreenHeight() / 2)
        createImage(path!!, size, size, false, false, false)
        return path
    }

    /**
     * A square as wide as the shorter screen side, with blur on. Setting isShareState makes the
     * next "didSnapshot" go to createShareFactor. The file goes to external storage when
     * isSaveLocal is true, otherwise to the internal share folder.
     */
    fun createShareImage(isSaveLocal: Boolean) {
        isShareState = true
        val path = if (isSaveLocal) {
            EWPathUtil.getExternalImagePath("${UUID.randomUUID()}.png")
        } else {
            EWPathUtil.getInsideShareImagePath(mContext, "${UUID.randomUUID()}.png")
        }
        val size = min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
        createImage(path!!, size, size, true, false, false)
        mPreImgPath = path
    }

    /**
     * Rewrites the share snapshot in place. It deletes every other file in the internal share
     * folder, fills the stored gradient behind the snapshot, adds a logo when needed, and saves
     * the result as PNG. onComplete then hands the path to the listener. If the decoded snapshot
     * cannot be used, nothing completes and the listener is not called.
     */
    private fun createShareFactor() {
        object : RxJavaCreate<String>() {
            override fun onComplete() {
                mListener.onCreateShareImageResult(mPreImgPath!!)
            }

            @Throws(JSONException::class)
            override fun subscribe(emitter: ObservableEmitter<String>?) {
                super.subscribe(emitter)
                FileUtils.recursiveFile(EWPathUtil.getInsideShareImageDirPath(mContext)) {
                    // Keeps only the current snapshot. A failed delete is logged and does not stop
                    // the loop.
                    if (mPreImgPath != it.path) {
                        if (!it.delete()) {
                            LogUtils.err(
                                "createShareImage",
                                "${it.path} delete fail!!"
                            )
                        }
                    }
                }
                var src = BitmapFactory.decodeFile(mPreImgPath!!)
                if (BitmapUtils.isCanUse(src)) {
                    val size = min(
                        ScreenUtils.getScreenWidth(),
                        ScreenUtils.getScreenHeight()
                    )
                    // Same size as the snapshot, so the snapshot is drawn 1:1 at the origin on top
                    // of the gradient.
                    val targetBitmap = Bitmap.createBitmap(
                        src.width,
                        src.height,
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(targetBitmap)
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    canvas.drawFilter = PaintFlagsDrawFilter(
                        0,
                        Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
                    )
                    if (BitmapUtils.isCanUse(targetBitmap)) {
                        // The gradient uses the stored colors, corner to corner, over a square
                        // whose side is the shorter screen side.
                        DrawAnyUtils.drawBackgroundColor(canvas, paint,
                            LinearColor(PointF(0f, 0f), PointF(1f, 1f), getBgColors()),
                            RectF(0f, 0f, size.toFloat(), size.toFloat()))
                    }
                    canvas.drawBitmap(src, 0f, 0f, null)
                    // The logo is added only when the stored subscribe flag is false. The !!
                    // requires that flag to be stored.
                    if (!GameConfigUtil.IS_SUBSCRIBE.value<Boolean>()!!) {
                        var logo =
                            BitmapFactory.decodeResource(MainApplication.CONTEXT.resources, R.drawable.video_logo)
                        // Bottom-right corner. For example, a 1080-pixel target with a 200-pixel
                        // logo puts it at x = 880.
                        canvas.drawBitmap(
                            logo,
                            (targetBitmap.width - logo.width).toFloat(),
                            (targetBitmap.height - logo.height).toFloat(), null
                        )
                        BitmapUtils.recycle(logo)
                    }
                    // The old file is removed before the composed bitmap is written to the same
                    // path at quality 100.
                    File(mPreImgPath!!).delete()
                    ThumbnailUtil.conversionFile(
                        targetBitmap,
                        Bitmap.CompressFormat.PNG,
                        100,
                        mPreImgPath!!
                    )
                    emitter?.onComplete()
                }
            }
        }
    }

    /**
     * Handles the four callbacks from Flutter; any other method name is answered with
     * notImplemented.
     */
    private fun initChannelCallback() {
        mChannel?.run {
            setMethodCallHandler { call, result ->
                when (call.method) {
                    "didShowAnimation" -> {
                        result.success(null)
                    }
                    "didCompleteAnimation" -> {
                        // The reply is sent first; the preview request and listener call follow.
                        result.success(null)
                        if (isCreatePreImage) {
                            mPreImgPath = createPreImage()
                        }
                        mListener.onDidAnimationEnd(isNewGame)
                    }
                    "didComplete" -> {
                        // Set before notifying, so the listener already sees isCompleteState as
                        // true. Example: a start at 10000 and completion at 75000 reports 65000
                        // ms.
                        isCompleteState = true
                        mListener.onGameComplete(System.currentTimeMillis() - mPlayStartTime)
                        result.success(null)
                    }
                    "didSnapshot" -> {
                        // Ignored when no snapshot was requested or the file has not been written.
                        if (mPreImgPath != null && File(mPreImgPath!!).exists()) {
                            if (isShareState) {
                                createShareFactor()
                            } else {
                                mListener.onDidCompleteSnapshot(mPreImgPath!!)
                            }
                        }
                    }
                    else -> result.notImplemented()
                }
            }
        }
    }

    /**
     * Saves first so later inits read the new colors, then updates the running game if its first
     * frame has already drawn.
     */
    fun changeBgColor(gradientType: String, colors: IntArray) {
        upBgColors(gradientType, colors)
        changeRotaBgColor(gradientType, colors)
    }
}
