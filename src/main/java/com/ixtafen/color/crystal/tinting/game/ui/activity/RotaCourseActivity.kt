/*
 * Runs a three-step rotation tutorial inside an embedded Flutter view. loadData picks the puzzles
 * from the database, then initControl attaches a FlutterView and a MethodChannel, and the first
 * rendered frame triggers initGame(0), which sends an "init" map built from the puzzle's SVG file.
 * Flutter reports back through "didComplete" and "didCompleteAnimation": these lock and then
 * unlock closing, record play time, request a preview snapshot and count mRotaNumber down from 3
 * to 0, while tv_btn starts the next puzzle. A looping Lottie hand hint shows the drag direction
 * for the first two steps. On destroy, course progress and the saved snapshots are written back.
 */
package com.ixtafen.color.crystal.tinting.game.ui.activity

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.ixtafen.color.crystal.tinting.R
import com.ixtafen.color.crystal.tinting.base.activity.EWBaseActivity
import com.ixtafen.color.crystal.tinting.base.listener.AnimatorImp
import com.ixtafen.color.crystal.tinting.database.dao.RotaDbHelper
import com.ixtafen.color.crystal.tinting.database.obj.RotaInfoBean
import com.ixtafen.color.crystal.tinting.game.ui.animator.AnimatorListenerImp
import com.ixtafen.color.crystal.tinting.game.ui.presenter.ControlPresenter
import com.ixtafen.color.crystal.tinting.game.ui.presenter.RotaPolyPresenter
import com.ixtafen.color.crystal.tinting.presenter.MainPresenter
import com.ixtafen.color.crystal.tinting.utils.EWPathUtil
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil
import com.ixtafen.color.crystal.tinting.utils.MusicUtil
import com.ixtafen.color.crystal.tinting.utils.VibratorUtil
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.GlideUtil
import com.zaldelia.utils.LottieAnimationUtil
import com.zaldelia.utils.OnParserSubscriber
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.WindowUtil
import com.zaldelia.utils.rxjava.RxJavaCreate

import io.flutter.facade.Flutter
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale
import java.util.UUID

import kotlin.math.min

class RotaCourseActivity : EWBaseActivity() {

    /**
     * Makes the first-frame listener start the first puzzle only once.
     */
    private var isFirstTime: Boolean = true
    /**
     * Assigned in initControl; initGame, createImage and initChannelCallback dereference it with
     * !!, so they may only run after initControl.
     */
    private var mChannel: MethodChannel? = null
    /**
     * Set when "init" is sent; "didComplete" subtracts it to get the play duration.
     */
    private var mPlayStartTime: Long = 0
    private var mPreImgPath: String? = null
    /**
     * Empty when opened from the menu; otherwise the starting puzzle key. initGame may overwrite
     * it with the code of the puzzle currently shown.
     */
    private var mSvgKey: String? = null
    /**
     * Steps still to play: 3 before any puzzle is finished, then decremented by playDone. It
     * selects the fixed axis ("x" at 3, "y" at 2), the hint direction, texts and the next puzzle
     * index. iv_break forces it to 0.
     */
    private var mRotaNumber = 3
    /**
     * Filled once in loadData; initGame reads indices 0, 1 and 2 from it.
     */
    private val mRotaList by lazy { ArrayList<RotaInfoBean>() }
    /**
     * Maps a puzzle key to its snapshot path; a repeated key keeps only the latest path. It is
     * read in onDestroy.
     */
    private val mPlayMap by lazy { HashMap<String, String>() }

    private var isFromGame: Boolean = false
    private var mFlutterView: FlutterView? = null

    /**
     * False between "didComplete" and "didCompleteAnimation", so back, iv_back and iv_break are
     * ignored while the finish animation plays.
     */
    private var canClose = true

    companion object {

        private const val INTENT_KEY_FROM = "from"
        private const val INTENT_KEY_SVG = "svg"
        private const val START_POSITION = "position"

        private const val START_FROM_MENU = "menu"
        private const val START_FROM_GAME = "game"

        /**
         * position is only used to format the pass banner text.
         */
        fun startFirstGame(context: Context, position: Int, svgKey: String) {
            val i = Intent(context, RotaCourseActivity::class.java)
            i.putExtra(INTENT_KEY_FROM, START_FROM_GAME)
            i.putExtra(INTENT_KEY_SVG, svgKey)
            i.putExtra(START_POSITION, position)
            context.startActivity(i)
        }

        /**
         * Passes no svg key, so loadData takes the getRotaInfos(0, 3) result.
         */
        fun startFromMenu(context: Context) {
            val i = Intent(context, RotaCourseActivity::class.java)
            i.putExtra(INTENT_KEY_FROM, START_FROM_MENU)
            context.startActivity(i)
        }
    }

    override fun onInitView() {
        super.onInitView()
        val rlTop: View = findViewById(R.id.rl_top)
        WindowUtil.fixPageMenuHeight(rlTop)

        val intent = intent
        val from = intent?.extras?.getString(INTENT_KEY_FROM)
        mSvgKey = intent?.extras?.getString(INTENT_KEY_SVG)
        // Falls back to -1 when the extra is absent; it only feeds the pass banner text.
        val position = intent?.extras?.getInt(START_POSITION, -1)

        isFromGame = from == START_FROM_GAME

        // Exactly one close button is visible; iv_break also zeroes mRotaNumber before finishing.
        findViewById<View>(R.id.iv_back).visibility =
            if (isFromGame) View.GONE else View.VISIBLE
        findViewById<View>(R.id.iv_break).visibility =
            if (isFromGame) View.VISIBLE else View.GONE

        // From a game the pass banner is shown; from the menu the intro panel fades in instead.
        // Both are later hidden by showStartAnimation.
        if (isFromGame) {
            val tvPassTip = findViewById<AppCompatTextView>(R.id.tv_pass_tip)
            tvPassTip.text = String.format(Locale.getDefault(), getString(R.string.pass_num_tip), position)
            tvPassTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40f)
            tvPassTip.paint.isFakeBoldText = true

            findViewById<View>(R.id.rl_game).visibility = View.VISIBLE
        } else {
            GlideUtil.load(mContext, R.drawable.rotate, findViewById(R.id.iv_anim_open))
            findViewById<AppCompatTextView>(R.id.tv_anim_title).text = getString(R.string.rota_course_big_title)
            findViewById<AppCompatTextView>(R.id.tv_anim_aw).text = getString(R.string.rota_course_try_done)

            findViewById<View>(R.id.rl_anim).visibility = View.VISIBLE
            showTagAnimation()
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        addClickListener(R.id.iv_back, R.id.tv_btn, R.id.iv_break)
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        loadData()
    }

    override fun getLayoutId(): Int {
        // The window adjustment runs as a side effect whenever the layout id is requested.
        WindowUtil.fixWindow(window, 0, true)
        return R.layout.activity_rota_course
    }

    override fun getOpenAnimId(): IntArray {
        return intArrayOf(0, 0)
    }

    override fun getFinishAnimId(): IntArray {
        return intArrayOf(0, 0)
    }

    override fun onUnDoubleClickView(v: View?) {
        super.onUnDoubleClickView(v)
        when (v?.id) {
            R.id.iv_back -> {
                MusicUtil.playOpen()
                if (canClose) {
                    finish()
                }
            }
            R.id.iv_break -> {
                MusicUtil.playOpen()
                if (canClose) {
                    mRotaNumber = 0
                    finish()
                }
            }
            R.id.tv_btn -> {
                MusicUtil.playOpen()
                // After the first puzzle mRotaNumber is 2, so index 1 is loaded; after the second
                // it is 1, so index 2 is loaded; at 0 the course is over. At 3 the button is
                // hidden, so no case is needed.
                when (mRotaNumber) {
                    0 -> finish()
                    1 -> {
                        initGame(2)

                        // Resets the button to white and shows the title bar again, which the
                        // delayed task in playDone may have hidden.
                        changeNextState(false)
                        findViewById<View>(R.id.rl_title).visibility = View.VISIBLE
                    }
                    2 -> {
                        initGame(1)

                        changeNextState(false)
                        findViewById<View>(R.id.rl_title).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        if (canClose) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Below 3 means at least one puzzle was finished or iv_break was pressed. For example,
        // leaving after the first puzzle (mRotaNumber 2) stores 0; leaving before finishing any
        // keeps the stored value.
        if (mRotaNumber < 3) {
            GameConfigUtil.ROTA_GAME_COURSE.value(0)
        }

        GameConfigUtil.GAME_IS_PLAYED.value(true)
        // Persists and announces each snapshot taken during this visit.
        sendRotaComplete()
    }

    /**
     * Loads puzzle `position` of mRotaList into Flutter and refreshes the title texts once the map
     * is sent.
     */
    private fun initGame(position: Int) {
        // From the menu a key is only taken when the stored course value is 3. Once mSvgKey is set
        // it is non-empty, so later calls take the else branch and always follow the current
        // puzzle.
        if (TextUtils.isEmpty(mSvgKey)) {
            val value = GameConfigUtil.ROTA_GAME_COURSE.value() as Int
            if (value == 3) {
                mSvgKey = mRotaList[position].code
            }
        } else {
            mSvgKey = mRotaList[position].code
        }

        object : RxJavaCreate<Map<String, Any>>() {
            override fun subscribe(e: ObservableEmitter<Map<String, Any>>?) {
                super.subscribe(e)
                val pairStandardSVG = ControlPresenter.getStandardSvgPair(false)
                // First step locks rotation to "x", second to "y", and the third sends an empty
                // axis string.
                val pairFixedAxis = ControlPresenter.getFixedAxisPair(when (mRotaNumber) {
                    3 -> "x"
                    2 -> "y"
                    else -> ""
                })
                val pairCenterAnchor = ControlPresenter.getCenterAnchorPair(
                    if (ScreenUtils.isPad()) 0.44f else 0.48f)
                val pairOutline = ControlPresenter.getHideCompleteOutlinePair(true)

                // The SVG file path must be present; the file is read as UTF-8 text and sent as
                // content.
                val svgPath: String = mRotaList[position].svgPath!!

                val content: String = FileUtils.readFile(svgPath, "UTF-8")
                val pairSvgContent = ControlPresenter.getSvgContentPair(content)

                // -0x1 is the ARGB int for opaque white, used for both background colors.
                val pairBgColor = ControlPresenter.getBgColorsPair(intArrayOf(-0x1,-0x1))
                val pairPlayDone = ControlPresenter.getCompletePair(false)

                val map = mapOf(pairStandardSVG, pairFixedAxis, pairCenterAnchor, pairOutline,
                    pairSvgContent, pairBgColor, pairPlayDone)
                e?.onNext(map)
                e?.onComplete()
            }

            override fun onNext(t: Map<String, Any>) {
                super.onNext(t)
                // The play timer starts when the puzzle is handed to Flutter.
                mChannel!!.invokeMethod("init", t)
                mPlayStartTime = System.currentTimeMillis()
            }

            override fun onComplete() {
                super.onComplete()

                // Restores the plain white card, starts the direction hint for steps 3 and 2, and
                // sets step-specific title and answer texts.
                changeGreatState(false)
                changeCourseState(true)
                findViewById<TextView>(R.id.tv_title).text = getString(when(mRotaNumber) {
                    2,3 -> R.string.rota_course_title
                    else -> R.string.rota_course_try_title
                })
                findViewById<TextView>(R.id.tv_aw).text = getString(when(mRotaNumber) {
                    3 -> R.string.rota_course_x_aw
                    2 -> R.string.rota_course_y_aw
                    else -> R.string.rota_course_try_aw
                })
            }
        }

        // Stays hidden until playDone shows it for the next step.
        findViewById<View>(R.id.tv_btn).visibility = View.GONE
    }

    /**
     * Asks Flutter to render the scene into outPath. invokeMethod does not wait for the file, so
     * callers must not assume it exists yet.
     */
    private fun createImage(outPath: String, width: Int, height: Int, blur: Boolean,
                            outlineOnly: Boolean, outline: Boolean) {
        val requestInfo = mapOf(
            "path" to outPath,
            "width" to width,
            "height" to height,
            "blur" to blur,
            "outlineOnly" to outlineOnly,
            "outline" to outline
        )
        mChannel!!.invokeMethod("snapshot", requestInfo)
    }

    private fun loadData() {
        object : RxJavaCreate<List<RotaInfoBean>>() {
            override fun subscribe(emitter: ObservableEmitter<List<RotaInfoBean>>) {
                super.subscribe(emitter)
                val dbHelper = RotaDbHelper.INSTANCE
                // From the menu, the getRotaInfos(0, 3) result is used as is. Otherwise the list
                // is built from the getRotaInfos(0, 18) result, starting at the entry whose code
                // matches mSvgKey.
                val list = if (TextUtils.isEmpty(mSvgKey)) {
                    dbHelper.getRotaInfos(0, 3)
                } else {
                    buildList {
                        var hasAdd = false
                        val infos = dbHelper.getRotaInfos(0, 18)
                        val isSubscribe: Boolean = GameConfigUtil.IS_SUBSCRIBE.value()
                        for (info in infos) {
                            if (info.code == mSvgKey) {
                                // hasAdd is set before the check, so the matching entry is
                                // included only if it is playable itself.
                                hasAdd = true
                            }
                            // An entry is playable when the user subscribes, its state is 1 or its
                            // type is 0; collection stops at three.
                            if (hasAdd && (isSubscribe || info.state == 1 || info.type == 0)) {
                                add(info)
                            }
                            if (size > 2) {
                                break
                            }
                        }
                        // Wraps around: if too few playable entries follow the key, the list is
                        // topped up from the start. For example, with the key at index 16 of 18
                        // and all entries playable, entries 16 and 17 are followed by entry 0.
                        if (size < 3) {
                            for (info in infos) {
                                if (isSubscribe
                                    || info.state == 1
                                    || info.type == 0) {
                                    add(info)
                                }
                                if (size > 2) {
                                    break
                                }
                            }
                        }
                    }
                }
                emitter.onNext(list)
                emitter.onComplete()
            }

            /**
             * Starts the intro fade-out, stores the puzzles and only then attaches Flutter, so
             * mRotaList is filled before initGame can read it.
             */
            override fun onNext(data: List<RotaInfoBean>) {
                super.onNext(data)
                showStartAnimation()

                mRotaList.addAll(data)
                val group = findViewById<ViewGroup>(R.id.fl_game)
                initControl(group)
            }
        }
    }

    private fun initControl(group: ViewGroup) {
        val flutterView = Flutter.createView(
            this, lifecycle, null)
        mFlutterView = flutterView
        group.addView(flutterView)
        mChannel = MethodChannel(flutterView, "com.ixtafen/poly360")
        initChannelCallback()
        // The first puzzle is sent only after Flutter has drawn its first frame; isFirstTime
        // prevents a repeat on later first-frame callbacks.
        flutterView.addFirstFrameListener {
            if (isFirstTime) {
                initGame(0)
                isFirstTime = false
            }
        }
    }

    /**
     * Dispatches Flutter's callbacks. "didComplete" locks closing and stops the hint;
     * "didCompleteAnimation" saves a snapshot, advances the step and unlocks closing.
     * "didSnapshot" sends no reply, "didShowAnimation" is only acknowledged, and any other method
     * is reported as not implemented.
     */
    private fun initChannelCallback() {
        mChannel!!.setMethodCallHandler { methodCall, result ->
            when (methodCall.method) {
                "didComplete" -> {
                    canClose = false

                    result.success(null)
                    if (!TextUtils.isEmpty(mSvgKey)) {
                        // Play time is recorded only when a puzzle key is known, so menu runs with
                        // an empty key record nothing.
                        RotaPolyPresenter.upPlayCountTime(mSvgKey!!,
                            System.currentTimeMillis() - mPlayStartTime)
                    }

                    changeCourseState(false)
                }
                "didCompleteAnimation" -> {
                    result.success(null)
                    if (!TextUtils.isEmpty(mSvgKey)) {
                        // A key seen twice keeps only its newest snapshot path.
                        mPreImgPath = createPreImage()
                        mPlayMap[mSvgKey!!] = mPreImgPath!!
                    }
                    playDone()
                    MusicUtil.playRotaDone()
                    VibratorUtil.vibrator(mContext)

                    canClose = true
                }
                "didSnapshot" -> {

                }
                "didShowAnimation" -> {
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        }
    }

    /**
     * Builds a unique PNG path and requests a square snapshot with a side of half the smaller
     * screen dimension. For example, on a 1080x2340 screen the side is min(540, 1170) = 540 px.
     * The path is returned before the file is written.
     */
    private fun createPreImage(): String {
        val imgPath = EWPathUtil.getPlayPreImagePath(mContext, UUID.randomUUID().toString() + ".png")
        val size = min(ScreenUtils.getScreenWidth() / 2, ScreenUtils.getScreenHeight() / 2)
        createImage(imgPath!!, size, size,
            false,
            outlineOnly = false,
            outline = false)
        return imgPath
    }

    private fun playDone() {
        // The stored course counter only moves when it equals the current step. For example,
        // stored 3 with mRotaNumber 3 becomes 2, while a replay with stored 0 leaves it unchanged.
        val rotaNumber = GameConfigUtil.ROTA_GAME_COURSE
        val number: Int = rotaNumber.value()
        if (number > 0 && number == mRotaNumber) {
            rotaNumber.value(number - 1)
        }

        mRotaNumber--
        findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE
        // The last step labels the button as the start action; earlier steps label it as next
        // game.
        findViewById<AppCompatTextView>(R.id.tv_btn).text = getString(when(mRotaNumber) {
            0 -> R.string.rota_course_start
            else -> R.string.next_game
        })
        changeGreatState(true)

        // The captured step lets the delayed task act only if no newer step began and the button
        // is still visible. After 5 s it highlights the button in yellow and hides the title bar.
        val currentNumber = mRotaNumber
        mLottieAnimationView.postDelayed({
            if (!AssertUtil.activityDestroy(mContext) && currentNumber == mRotaNumber
                && findViewById<View>(R.id.tv_btn).visibility == View.VISIBLE) {
                changeNextState(true)
                findViewById<View>(R.id.rl_title).visibility = View.GONE
            }
        }, 5000)
    }

    /**
     * Runs on a new thread: loads the stored info (which must exist), marks it played with the
     * image path, saves it, then notifies MainPresenter with the same key and path.
     */
    private fun sendRefreshList(onlyKey: String, imagePath: String) {
        val newThread = Schedulers.newThread()
        object : RxJavaCreate<String>(newThread) {
            override fun subscribe(emitter: ObservableEmitter<String>) {
                super.subscribe(emitter)
                val rotaDbHelper = RotaDbHelper.INSTANCE
                val info = rotaDbHelper.getRotaInfo(onlyKey)!!
                info.isPlay = true
                info.preImgPath = imagePath
                rotaDbHelper.insertOrUpInfo(info)

                emitter.onNext(imagePath)
                emitter.onComplete()
            }

            override fun onNext(imgPath: String) {
                super.onNext(imgPath)
                MainPresenter.sendRotaPlayComplete(onlyKey, imgPath, true)
            }
        }
    }

    private fun sendRotaComplete() {
        for ((key, value) in mPlayMap) {
            val imgFile = File(value)
            // Snapshots are written asynchronously by Flutter, so paths whose file is missing are
            // skipped.
            if (imgFile.exists()) {
                sendRefreshList(key, value)
            }
        }
    }

    /**
     * Parses both Lottie assets with weak caching, stores them, then runs parserResult. On failure
     * nothing is stored and the callback never runs, so the hint stays off.
     */
    private fun initLottieComposition(parserResult: () -> Unit) {
        LottieAnimationUtil.parserJsonAnim(mContext, LottieAnimationUtil.CacheStrategy.Weak,
            object : OnParserSubscriber<Map<String, LottieComposition>>() {
                override fun onParserSuccess(data: Map<String, LottieComposition>) {
                    mDefaultComposition = data["anim/c1.json"]
                    mClickComposition = data["anim/c2.json"]
                    parserResult.invoke()
                }

                override fun onParserFail(throwable: Throwable?) {

                }
            }, "anim/c1.json", "anim/c2.json")
    }

    /**
     * Both stay null until parsing succeeds; showCourseAnimation checks them before playing.
     */
    private var mDefaultComposition: LottieComposition? = null
    private var mClickComposition: LottieComposition? = null

    private val mLottieAnimationView: LottieAnimationView by lazy {
        findViewById(R.id.lav_course)
    }

    /**
     * True while the hint should keep looping; dispatchTouchEvent restarts the hint on ACTION_UP
     * only while it is set.
     */
    private var isShowAnimation: Boolean = false
    /**
     * Holds whichever animator is active, either the move animator or the 600 ms pause, so
     * cancelAnimation can stop either one.
     */
    internal var mValueAnimator: ValueAnimator?= null
    /**
     * Loops the hint: the default composition plays at the start point, showValueAnimator slides
     * the view, the click composition plays, a 600 ms pause follows, and the method calls itself
     * again. The loop ends only through cancelAnimation. If the compositions are missing, they are
     * parsed first and the call is retried.
     */
    internal fun showCourseAnimation(orientation: Int) {
        cancelAnimation()
        if (mDefaultComposition != null && mClickComposition != null) {
            isShowAnimation = true
            mLottieAnimationView.setComposition(mDefaultComposition!!)
            mLottieAnimationView.addAnimatorListener(object : AnimatorImp() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)

                    // Orientation 1 starts right of the centre (width/2 + 20dp); otherwise it
                    // starts at width/2 - 100dp. Both start 100dp above the bottom.
                    val minWidth = ScreenUtils.getScreenWidth() / 2f - ScreenUtils.dip2px(100f)
                    val minHeight = ScreenUtils.getScreenHeight() - ScreenUtils.dip2px(100f)
                    if (orientation == 1) {
                        setLottieViewXY(ScreenUtils.getScreenWidth() / 2f + ScreenUtils.dip2px(20f), minHeight)
                    } else {
                        setLottieViewXY(minWidth, minHeight)
                    }
                    mLottieAnimationView.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)

                    showValueAnimator(orientation, object : AnimatorImp() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // Drops the default composition's listener so its end callback cannot
                            // start another slide.
                            mLottieAnimationView.removeAllAnimatorListeners()
                            mLottieAnimationView.setComposition(mClickComposition!!)
                            mLottieAnimationView.addAnimatorListener(object : AnimatorImp() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    cancelAnimation()

                                    // A ValueAnimator with no holders serves only as a timer: zero
                                    // duration after a 600 ms start delay.
                                    mValueAnimator = ValueAnimator.ofPropertyValuesHolder().apply {
                                        duration = 0
                                        startDelay = 600

                                        addListener(object : AnimatorImp() {
                                            override fun onAnimationEnd(animation: Animator) {
                                                super.onAnimationEnd(animation)
                                                showCourseAnimation(orientation)
                                            }
                                        })
                                        start()
                                    }
                                }
                            })
                            mLottieAnimationView.playAnimation()
                        }
                    })
                }
            })
            mLottieAnimationView.playAnimation()
        } else {
            initLottieComposition {
                showCourseAnimation(orientation)
            }
        }
    }

    /**
     * Orientation 1 moves y from height - 100dp up to height - 300dp at a fixed x of width/2 +
     * 20dp. Otherwise it moves x from width/2 - 100dp to width/2 + 100dp at y = height - 100dp.
     * For example, with a 1080 px width and 100dp = 300 px, x runs from 240 to 840 over 1000 ms
     * with deceleration.
     */
    internal fun showValueAnimator(orientation: Int, listener: Animator.AnimatorListener) {
        val minWidth = ScreenUtils.getScreenWidth() / 2f - ScreenUtils.dip2px(100f)
        val maxWidth = ScreenUtils.getScreenWidth() / 2f + ScreenUtils.dip2px(100f)
        val minHeight = ScreenUtils.getScreenHeight() - ScreenUtils.dip2px(300f)
        val maxHeight = ScreenUtils.getScreenHeight() - ScreenUtils.dip2px(100f)
        val rightWidth = ScreenUtils.getScreenWidth() / 2f + ScreenUtils.dip2px(20f)

        val holder = if (orientation == 1) {
            PropertyValuesHolder.ofFloat("h", maxHeight, minHeight)
        } else {
            PropertyValuesHolder.ofFloat("h", minWidth, maxWidth)
        }
        mValueAnimator = ValueAnimator.ofPropertyValuesHolder(holder).apply {
            duration = 1000

            interpolator = DecelerateInterpolator()

            addUpdateListener {
                val value = it.getAnimatedValue("h") as Float
                if (orientation == 1) {
                    setLottieViewXY(rightWidth, value)
                } else {
                    setLottieViewXY(value, maxHeight)
                }
                mLottieAnimationView.visibility = View.VISIBLE
            }

            addListener(listener)

            start()
        }
    }

    /**
     * Centres the view on (x, y) using its laid-out size; before layout the size is 0, so the
     * top-left corner lands on the point.
     */
    internal fun setLottieViewXY(x: Float, y: Float) {
        mLottieAnimationView.x = x - mLottieAnimationView.width / 2f
        mLottieAnimationView.y = y - mLottieAnimationView.height / 2f
    }

    /**
     * Listeners are removed before cancelling because cancelling a ValueAnimator still delivers
     * onAnimationEnd, which would otherwise continue the hint chain.
     */
    internal fun cancelAnimation() {
        mLottieAnimationView.removeAllAnimatorListeners()
        mLottieAnimationView.cancelAnimation()
        mValueAnimator?.removeAllListeners()
        mValueAnimator?.removeAllUpdateListeners()
        mValueAnimator?.cancel()
        mLottieAnimationView.visibility = View.GONE
    }

    /**
     * The great state hides the title and shows the done text in white on a yellow card. The
     * normal state only restores colours and the title, while the answer text is reset by
     * initGame.
     */
    private fun changeGreatState(isGreat: Boolean) {
        findViewById<AppCompatTextView>(R.id.tv_title).visibility =
            if (isGreat) View.GONE else View.VISIBLE
        if (isGreat) {
            findViewById<AppCompatTextView>(R.id.tv_aw).text = getString(R.string.done_great)
        }

        findViewById<CardView>(R.id.cv_title).setCardBackgroundColor(
            if (isGreat) Color.parseColor("#FFC800") else Color.WHITE)
        findViewById<AppCompatTextView>(R.id.tv_aw).setTextColor(
            if (isGreat) Color.WHITE else Color.BLACK)
    }


    /**
     * True gives the yellow button with white text, used to prompt the next step; false gives the
     * white button.
     */
    private fun changeNextState(isTip: Boolean) {
        val tvBtn = findViewById<AppCompatTextView>(R.id.tv_btn)
        tvBtn.setBackgroundResource(if (isTip) R.drawable.bt_next_y else R.drawable.bt_next_w)
        tvBtn.setTextColor(if (isTip) Color.WHITE else Color.BLACK)
    }

    private fun changeCourseState(isShow: Boolean) {
        if (isShow) {
            // Only the first two steps show a hint: step 3 is horizontal (0) and step 2 vertical
            // (1).
            if (mRotaNumber > 1) {
                showCourseAnimation(when(mRotaNumber) {
                    3 -> 0
                    else -> 1
                })
            }
        } else {
            // Clearing the flag stops dispatchTouchEvent from restarting the hint.
            isShowAnimation = false
            cancelAnimation()
        }
    }

    /**
     * A touch down stops the hint so it does not cover the drag. On release the view is hidden and
     * the hint restarts from the beginning while it is still active.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev!!.action == MotionEvent.ACTION_UP) {
            mLottieAnimationView.visibility = View.GONE
            if (isShowAnimation && mRotaNumber > 1) {
                showCourseAnimation(when(mRotaNumber) {
                    3 -> 0
                    else -> 1
                })
            }
        } else if (ev.action == MotionEvent.ACTION_DOWN) {
            cancelAnimation()
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun showStartAnimation(){
        // Posted to the decor view so it runs after layout. After a 2 s offset fl_anim fades out
        // over 600 ms (game) or 1000 ms (menu); from a game it also scales 5x about its centre.
        // fillAfter keeps the end state until the listener hides the panel and shows the title
        // bar.
        window.decorView.post {
            val animationSet = AnimationSet(true)
            val alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)

            animationSet.duration = if (isFromGame) 600 else 1000
            animationSet.fillAfter = true
            animationSet.interpolator = LinearInterpolator()
            animationSet.startOffset = 2000
            animationSet.addAnimation(alphaAnim)

            if (isFromGame) {
                val animation = ScaleAnimation(
                    1f, 5f, 1f, 5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
                animationSet.addAnimation(animation)
            }

            val llAnimation = findViewById<FrameLayout>(R.id.fl_anim)
            animationSet.setAnimationListener(object : AnimatorListenerImp() {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)

                    llAnimation.visibility = View.GONE
                    findViewById<View>(R.id.rl_title).visibility = View.VISIBLE
                }
            })

            llAnimation.startAnimation(animationSet)
        }
    }

    private fun showTagAnimation() {
        // Fades in the intro title and answer texts over 600 ms after layout; both views share one
        // Animation object.
        window.decorView.post {
            val alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
            alphaAnim.duration = 600

            val tvTitle = findViewById<View>(R.id.tv_anim_title)
            val tvAw = findViewById<View>(R.id.tv_anim_aw)
            tvTitle.visibility = View.VISIBLE
            tvAw.visibility = View.VISIBLE

            tvTitle.startAnimation(alphaAnim)
            tvAw.startAnimation(alphaAnim)
        }
    }
}
