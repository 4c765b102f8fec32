/*
 * Runs one round of the rotating-polygon coloring puzzle. It reads the puzzle's file path, image
 * key, position and play flag from the launch intent, passes them to RotaPolyPresenter and
 * ControlPresenter, and reacts to their callbacks through the RotaPolyIView and OnControlListener
 * interfaces. During play, a TimeDowner shows a help button once a clue, a subscription or a
 * rewarded video could pay for help. A looping Lottie tutorial plays when the presenter calls
 * onEnterSimple. When a round completes, closing is blocked until the finish animation ends, and
 * the side panel is swapped for share buttons. The snapshot and clue use are then written to
 * RotaDbHelper, and the screen is flagged to refresh the list when it is destroyed. Sharing first
 * asks for a storage or media permission and finishes in onCreateShareImageResult.
 */
package com.ixtafen.color.crystal.tinting.game.ui.activity

import android.Manifest
import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.ixtafen.color.crystal.tinting.R
import com.ixtafen.color.crystal.tinting.base.activity.EWBaseActivity
import com.ixtafen.color.crystal.tinting.base.listener.AnimatorImp
import com.ixtafen.color.crystal.tinting.config.Config
import com.ixtafen.color.crystal.tinting.database.dao.RotaDbHelper
import com.ixtafen.color.crystal.tinting.game.ui.animator.AnimatorListenerImp
import com.ixtafen.color.crystal.tinting.game.ui.dialog.DialogUtils
import com.ixtafen.color.crystal.tinting.game.ui.iView.RotaPolyIView
import com.ixtafen.color.crystal.tinting.game.ui.presenter.ControlPresenter
import com.ixtafen.color.crystal.tinting.game.ui.presenter.OnControlListener
import com.ixtafen.color.crystal.tinting.game.ui.presenter.RotaPolyPresenter
import com.ixtafen.color.crystal.tinting.game.ui.view.ColorSelectorView
import com.ixtafen.color.crystal.tinting.game.utils.StatisticalUtils
import com.ixtafen.color.crystal.tinting.listener.OnSubSuccessListener
import com.ixtafen.color.crystal.tinting.presenter.MainPresenter
import com.ixtafen.color.crystal.tinting.utils.ADLoadSuccessListener
import com.ixtafen.color.crystal.tinting.utils.AdUtils
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil
import com.ixtafen.color.crystal.tinting.utils.MusicUtil
import com.ixtafen.color.crystal.tinting.utils.ShareUtil
import com.ixtafen.color.crystal.tinting.utils.VibratorUtil
import com.ixtafen.color.crystal.tinting.utils.time.TimeDowner
import com.ixtafen.color.crystal.tinting.utils.time.TimeListener
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.getAds
import com.zaldelia.svg.factory.model.gradient.BaseGradient
import com.zaldelia.svg.factory.model.gradient.LinearColor
import com.zaldelia.svg.factory.model.gradient.RadialColor
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.CopyUtils
import com.zaldelia.utils.GlideUtil
import com.zaldelia.utils.LottieAnimationUtil
import com.zaldelia.utils.OnParserSubscriber
import com.zaldelia.utils.PermissionUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.SystemResSaveUtil
import com.zaldelia.utils.ViewAnimatorUtil
import com.zaldelia.utils.WindowUtil
import com.zaldelia.utils.rxjava.RxJavaCreate
import com.google.android.material.snackbar.Snackbar

import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers

import java.util.Locale

/**
 * Implements several callback interfaces so that the presenters, the color picker, the countdown
 * timer, the subscription notifier and the ad loader can all call back into this one screen. The
 * subscription and ad-load listeners registered in onInitListener are removed again in onDestroy.
 */
class PolyRotaActivity : EWBaseActivity(), OnControlListener, OnSubSuccessListener, RotaPolyIView,
    ColorSelectorView.OnSelectColorListener, TimeListener, ADLoadSuccessListener {

    /**
     * Lazily bound views: the first access runs findViewById, so they have to be used only after
     * the content view from getLayoutId exists.
     */
    private val mLlBanner by lazy { findViewById<LinearLayout>(R.id.llc_banner) }
    private val mTvClueNum by lazy { findViewById<AppCompatTextView>(R.id.tv_clue_num) }
    private val mIvClue by lazy { findViewById<AppCompatImageView>(R.id.sc_tip) }
    private val mTvHelp by lazy { findViewById<AppCompatTextView>(R.id.tv_help) }
    private val mLottieAnimationView by lazy { findViewById<LottieAnimationView>(R.id.lav_course) }
    // 接口实现类
    private val mRotaPolyPresenter = RotaPolyPresenter(this, this)
    /**
     * Both presenters are built during construction, with this activity passed for both
     * constructor parameters. mRotaPolyPresenter supplies the puzzle key, paths, clue stock and
     * new-game flag. mControlPresenter drives the game surface, the share image and the completion
     * state.
     */
    private val mControlPresenter = ControlPresenter(this, this)
    /**
     * Lottie compositions for the two tutorial phases. They stay null until initLottieComposition
     * parses both files, and showCourseAnimation calls itself again once they are set.
     */
    private var mDefaultComposition: LottieComposition? = null
    private var mClickComposition: LottieComposition? = null
    /**
     * Shared by the tutorial's slide animation and its 600 ms restart delay. cancelAnimation
     * clears its listeners before cancelling, so neither end callback fires and the loop stops.
     */
    private var mValueAnimator: ValueAnimator? = null
    // 提醒校色定时器
    private val mTimer by lazy { TimeDowner(this) }
    /**
     * True only between startCheckHelp and either closeHelp or onTimeFinish; onTimeChange ignores
     * every tick while it is false.
     */
    private var isCanShowHelp = false
    // 控制是否可以关闭玩法-动画加载出来之后才可以关闭
    private var canClose = true

    /**
     * Created on the first show, reused afterwards, and released in onDestroy.
     */
    private var mColorSelectorView: ColorSelectorView? = null
    /**
     * Makes openGame's intro overlay run only on the first onInitResult, not again on a replay.
     */
    private var isFirstCome = true
    /**
     * Set only after the completed snapshot has been written to the database; onDestroy reads it
     * to decide whether to call sendRefreshList.
     */
    var isSendRefreshList = false
    /**
     * View id of the last tapped share button. It is kept because the permission result and the
     * share image both arrive later, through separate callbacks.
     */
    private var mClickShareId = 0

    /**
     * Only when Config.ALL_ROTA_CHEATING_MODE is set, adds a gray label centred in the top bar.
     * Tapping it calls playComplete on the control presenter, finishing the round without playing
     * it.
     */
    @SuppressLint("SetTextI18n")
    private fun addCheatingView() {
        if (Config.ALL_ROTA_CHEATING_MODE) {
            val group = findViewById<RelativeLayout>(R.id.rl_top)
            val textView = AppCompatTextView(mContext).apply {
                text = "cheating"
                setTextColor(Color.BLACK)
                textSize = ScreenUtils.dip2px(8f).toFloat()
                gravity = Gravity.CENTER
                setOnClickListener {
                    mControlPresenter.playComplete()
                }
                setBackgroundColor(Color.GRAY)
            }
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            group.addView(textView, layoutParams)
        }
    }

    /**
     * 取消动画
     */
    internal fun cancelAnimation() {
        // Listeners are removed before each cancel because a cancelled ValueAnimator still
        // delivers onAnimationEnd, and the tutorial's end handlers would start the next pass. The
        // view is hidden until the next onAnimationStart makes it visible.
        mLottieAnimationView.removeAllAnimatorListeners()
        mLottieAnimationView.cancelAnimation()
        mValueAnimator?.removeAllListeners()
        mValueAnimator?.removeAllUpdateListeners()
        mValueAnimator?.cancel()
        mLottieAnimationView.visibility = View.GONE
    }

    /**
     * 改变辅助按钮状态
     */
    private fun changeHelpState(isShow: Boolean) {
        // The plain next background is used when the user is subscribed, has a clue in stock or
        // has already used a clue this round. Otherwise the ad background shows that help goes
        // through a rewarded video, matching the branches in onUnDoubleClickView.
        if (isShow) {
            mTvHelp.visibility = View.VISIBLE
            mTvHelp.setBackgroundResource(
                if (GameConfigUtil.IS_SUBSCRIBE.value() || mRotaPolyPresenter.isExistClue() || mRotaPolyPresenter.isUsedClueState())
                    R.drawable.bt_next_w else R.drawable.working_helpad
            )
        } else {
            mTvHelp.visibility = View.GONE
        }
    }

    /**
     * Shows the color picker sliding in from the right, building it against the window's decor
     * view on first use. Hiding only runs when the picker exists and is showing, so a repeated
     * hide does nothing.
     */
    private fun changeSelectColorViewState(isShow: Boolean) {
        if (isShow) {
            if (mColorSelectorView == null) {
                mColorSelectorView = ColorSelectorView(mContext, window.decorView, this)
            }
            mColorSelectorView!!.show(AnimationUtils.loadAnimation(mContext, R.anim.enter_from_right))
        } else {
            if (mColorSelectorView != null && mColorSelectorView!!.isShowing) {
                mColorSelectorView!!.dismiss(AnimationUtils.loadAnimation(mContext, R.anim.exit_to_right), null)
            }
        }
    }

    /**
     * Plays a rewarded video and runs rewarded only when the result is AdResult.REWARD; any other
     * result runs nothing and grants no clue.
     */
    private fun clickClueAd(rewarded: () -> Unit) {
        getAds().showAd(AdType.VIDEO) {
            if (it == AdResult.REWARD) {
                rewarded.invoke()
            }
        }
    }

    /**
     * 关闭辅助
     */
    private fun closeHelp() {
        // Clearing isCanShowHelp as well as stopping the timer makes any further tick return at
        // once in onTimeChange.
        mTimer.stop()
        isCanShowHelp = false
        changeHelpState(false)
    }

    /**
     * 初始化版权信息
     */
    private fun initCopyInfo() {
        // Builds the copy line by inserting "#" plus the app name into the share_click_copy
        // format, then colors only that tag. For example, with an app named Foo the target is
        // "#Foo", and the span runs from its index to its index plus 4.
        val target = "#${getString(R.string.app_name)}"
        val copyText = String.format(Locale.getDefault(), getString(R.string.share_click_copy), target)
        val builder = SpannableString(copyText)
        val targetIndex = copyText.indexOf(target)
        val colorSpan = ForegroundColorSpan(Color.parseColor("#6E26FF"))
        builder.setSpan(colorSpan, targetIndex, targetIndex + target.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<AppCompatTextView>(R.id.tv_copy).text = builder
    }

    /**
     * Parses both tutorial files with the weak cache strategy and stores them by asset path.
     * parserResult runs only on success; on failure the compositions stay null and no tutorial
     * plays.
     */
    private fun initLottieComposition(parserResult: () -> Unit) {
        LottieAnimationUtil.parserJsonAnim(
            mContext,
            LottieAnimationUtil.CacheStrategy.Weak,
            object : OnParserSubscriber<Map<String, LottieComposition>>() {
                override fun onParserSuccess(compositions: Map<String, LottieComposition>) {
                    mDefaultComposition = compositions["anim/c1.json"]
                    mClickComposition = compositions["anim/c2.json"]
                    parserResult()
                }

                override fun onParserFail(throwable: Throwable?) {

                }
            }, "anim/c1.json", "anim/c2.json"
        )
    }

    /**
     * 初始化通关tip
     */
    private fun initPassTip(number: Int) {
        // Shows the position number from the launch intent through the pass_num_tip format, at a
        // fixed 40dp size with fake bold.
        val textView = findViewById<AppCompatTextView>(R.id.tv_pass_tip)
        val tip = String.format(Locale.getDefault(), getString(R.string.pass_num_tip), number)
        textView.text = tip
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40f)
        textView.paint.isFakeBoldText = true
    }

    /**
     * 点击 复制
     */
    private fun onClickCopy() {
        // Copies the share text to the clipboard, confirms with a dialog whose icon is 70dp
        // square, and records a statistics event.
        CopyUtils.copyContent(mContext, getString(R.string.share_copy_content))
        val iconSize = ScreenUtils.dip2px(70f).toInt()
        DialogUtils.showShareSaveDialog(mContext, getString(R.string.share_copy_success), iconSize, iconSize)
        StatisticalUtils.uMengEvent(mContext, "share_rota_copy")
    }

    /**
     * 分享
     */
    private fun onShareClick(v: View) {
        // ShareUtil.checkShare can reject the tap before any state is stored.
        if (!ShareUtil.checkShare(v.id, mContext)) return
        // Stored before the permission request so that onRequestPermissionsResult and
        // onCreateShareImageResult know which target was chosen.
        mClickShareId = v.id
        // Below API 33 the storage write permission is requested; from API 33 on,
        // READ_MEDIA_IMAGES is requested instead.
        val permission = if (Build.VERSION.SDK_INT < 33) Manifest.permission.WRITE_EXTERNAL_STORAGE else Manifest.permission.READ_MEDIA_IMAGES
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // 用户应允许该权限
            ActivityCompat.requestPermissions(this, arrayOf(permission), REQUEST_EXTERNAL_STORAGE)
        } else {
            // With the permission already held, the image is built at once. true marks the
            // save-to-device button, and the resulting path comes back in
            // onCreateShareImageResult.
            mControlPresenter.createShareImage(v.id == R.id.iv_share_local)
        }
    }

    /**
     * 点击开始游戏：初始化游戏
     */
    private fun openGame() {
        // Posting to the decor view delays the intro until the view hierarchy has been laid out.
        // After a 1000 ms offset, the fl_anim overlay fades and grows fivefold about its centre
        // over 600 ms. fillAfter holds the last frame, and the end listener removes the overlay
        // from layout.
        window.decorView.post {
            val animationSet = AnimationSet(true)
            val alphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
            val scaleAnimation = ScaleAnimation(1f, 5f, 1f, 5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            animationSet.duration = 600
            animationSet.fillAfter = true
            animationSet.interpolator = LinearInterpolator()
            animationSet.startOffset = 1000
            animationSet.addAnimation(alphaAnimation)
            animationSet.addAnimation(scaleAnimation)
            val layout = findViewById<FrameLayout>(R.id.fl_anim)
            animationSet.setAnimationListener(object : AnimatorListenerImp() {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    layout.visibility = View.GONE
                }
            })
            layout.startAnimation(animationSet)
        }
    }

    /**
     * 发送刷新列表
     */
    private fun sendRefreshList() {
        // The key is read on the calling thread. The database lookup runs in subscribe, whose
        // constructor receives a new-thread scheduler, and the stored preview path is then passed
        // to MainPresenter with the key and the new-game flag. A stored record with a non-null
        // preImgPath is expected for the key.
        val filePath = mRotaPolyPresenter.onlyKey
        object : RxJavaCreate<String>(Schedulers.newThread()) {

            override fun subscribe(emitter: ObservableEmitter<String>) {
                super.subscribe(emitter)
                val rotaInfo = RotaDbHelper.INSTANCE.getRotaInfo(filePath)
                emitter.onNext(rotaInfo!!.preImgPath!!)
                emitter.onComplete()
            }

            override fun onNext(imgPath: String) {
                super.onNext(imgPath)
                MainPresenter.sendRotaPlayComplete(filePath, imgPath, mRotaPolyPresenter.isNewGame)
            }
        }
    }

    /**
     * 设置lottie x y 居中
     */
    internal fun setLottieViewXY(x: Float, y: Float) {
        // Centres the Lottie view on the given point by subtracting half its size. For example, a
        // 200 px wide view asked for x = 540 gets its left edge at 440. Before layout its size is
        // 0, so the point becomes its top-left corner.
        mLottieAnimationView.x = x - (mLottieAnimationView.width / 2f)
        mLottieAnimationView.y = y - (mLottieAnimationView.height / 2f)
    }

    private fun setViewAlpha(alpha: Float) {
        findViewById<View>(R.id.fl_game).alpha = alpha
        findViewById<View>(R.id.llc_banner_parent).alpha = alpha
        findViewById<View>(R.id.rl_top).alpha = alpha
    }

    private fun showBannerAd() {
        if (AdUtils.isShowBanner()) {
            AdUtils.initADBarHeight(mLlBanner, true)
            getAds().showAd(AdType.BANNER)
        } else {
            AdUtils.initADBarHeight(mLlBanner, false)
            getAds().hideBanner()
        }
    }

    /**
     * 显示课程动画
     */
    internal fun showCourseAnimation(orientation: Int) {
        // Starts each pass from a clean state, so a call while a loop is running replaces it
        // instead of stacking listeners.
        cancelAnimation()
        // If either composition is missing, this parses them and calls itself again; after a
        // successful parse, that second call takes the else branch.
        if (mDefaultComposition == null || mClickComposition == null) {
            initLottieComposition {
                showCourseAnimation(orientation)
            }
        } else {
            // One pass works like this. The default composition plays at the slide's start point.
            // showValueAnimator then slides the view. Next, the click composition plays where the
            // slide ended. After a 600 ms pause the method runs again. The loop stops only when
            // cancelAnimation clears the listeners, as onGameComplete does.
            mLottieAnimationView.setComposition(mDefaultComposition!!)
            mLottieAnimationView.addAnimatorListener(object : AnimatorImp() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    // The start point equals the slide's first value in showValueAnimator. For
                    // orientation 1 it is x = half width + 20dp, y = height − 150dp; otherwise x =
                    // half width − 100dp at the same y. Because of this the view does not jump
                    // when the slide begins.
                    val centerLeft = ScreenUtils.getScreenWidth() / 2f - ScreenUtils.dip2px(100f)
                    val startBottom = ScreenUtils.getScreenHeight() - ScreenUtils.dip2px(150f)
                    if (orientation == 1) {
                        val centerOffset = ScreenUtils.getScreenWidth() / 2f + ScreenUtils.dip2px(20f)
                        setLottieViewXY(centerOffset, startBottom)
                    } else {
                        setLottieViewXY(centerLeft, startBottom)
                    }
                    mLottieAnimationView.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    showValueAnimator(orientation, object : AnimatorImp() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // The first listener is removed before the composition is swapped, so
                            // its end handler does not start another slide when the click
                            // animation finishes.
                            mLottieAnimationView.removeAllAnimatorListeners()
                            mLottieAnimationView.setComposition(mClickComposition!!)
                            mLottieAnimationView.addAnimatorListener(object : AnimatorImp() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    // cancelAnimation hides the view and drops listeners. The
                                    // zero-length ValueAnimator with a 600 ms startDelay works
                                    // only as a timer. Storing it in mValueAnimator lets a later
                                    // cancelAnimation also stop the pending restart.
                                    cancelAnimation()
                                    mValueAnimator = ValueAnimator.ofPropertyValuesHolder()
                                    mValueAnimator?.duration = 0L
                                    mValueAnimator?.startDelay = 600
                                    mValueAnimator?.addListener(object : AnimatorImp() {
                                        override fun onAnimationEnd(animation: Animator) {
                                            super.onAnimationEnd(animation)
                                            showCourseAnimation(orientation)
                                        }
                                    })
                                    mValueAnimator?.start()
                                }
                            })
                            mLottieAnimationView.playAnimation()
                        }
                    })
                }
            })
            mLottieAnimationView.playAnimation()
        }
    }

    /**
     * 游戏结束状态
     */
    private fun showGameEndState(isNewGame: Boolean) {
        // 重玩
        findViewById<AppCompatTextView>(R.id.tv_btm).run {
            // A new-game round shows the next background with no text, and a replay shows the
            // replay label; tv_btm's click handler makes the same split between finishing and
            // replaying.
            text = if (isNewGame) {
                ""
            } else {
                getString(R.string.replay)
            }
            setBackgroundResource(if (isNewGame) R.drawable.working_next else R.drawable.working_repaly)
        }
        // right
        val rightLayout = findViewById<View>(R.id.ll_right)
        // The side panel exits upward over 500 ms. Only when that ends are the finish title and
        // share row shown. Their entry animations are assigned rather than started, so they run on
        // the views' next draw.
        val rightOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.exit_to_top)
        rightOutAnimation.duration = 500
        rightOutAnimation.setAnimationListener(object : AnimatorListenerImp() {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                val finishTitleLayout = findViewById<View>(R.id.iv_did_set)
                finishTitleLayout.visibility = View.VISIBLE
                val titleInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_top)
                titleInAnimation.duration = 500
                finishTitleLayout.animation = titleInAnimation
                // share
                val shareLayout = findViewById<View>(R.id.ll_share_to)
                shareLayout.visibility = View.VISIBLE
                val shareInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
                shareInAnimation.duration = 500
                shareLayout.animation = shareInAnimation
                rightLayout.visibility = View.GONE
            }
        })
        rightLayout.startAnimation(rightOutAnimation)
    }

    /**
     * 游戏初始状态
     */
    private fun showGameInitState(animationEnd: () -> Unit) {
        // 完成标题
        val finishTitleLayout = findViewById<View>(R.id.iv_did_set)
        // 分享
        val shareLayout = findViewById<View>(R.id.ll_share_to)
        // 完成标题 out
        val topAnimation = AnimationUtils.loadAnimation(mContext, R.anim.exit_to_top)
        // Reverses showGameEndState. The finish title exits upward while the share row plays
        // exit_from_bottom, each over 500 ms. When the title's exit ends, both are hidden and the
        // side panel enters from the top; animationEnd runs only after that entry ends.
        topAnimation.duration = 500
        topAnimation.setAnimationListener(object : AnimatorListenerImp() {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                finishTitleLayout.visibility = View.GONE
                shareLayout.visibility = View.GONE
                val rightInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_top)
                rightInAnimation.duration = 500
                val rightLayout = findViewById<View>(R.id.ll_right)
                rightLayout.visibility = View.VISIBLE
                rightInAnimation.setAnimationListener(object : AnimatorListenerImp() {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        animationEnd()
                    }
                })
                rightLayout.startAnimation(rightInAnimation)
            }
        })
        // Both views are made visible first so their exit animations are seen. The share row's
        // animation starts on its next draw, while the title's is started directly and carries the
        // listener chain.
        shareLayout.visibility = View.VISIBLE
        val shareInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
        shareInAnimation.duration = 500
        shareLayout.animation = shareInAnimation
        finishTitleLayout.visibility = View.VISIBLE
        finishTitleLayout.startAnimation(topAnimation)
    }

    /**
     * Animates one float property named "h" over 1000 ms with deceleration. For orientation 1 it
     * moves y from height − 150dp up to height − 300dp at x = half width + 20dp. Otherwise it
     * moves x from half width − 100dp to half width + 100dp at y = height − 150dp. For example,
     * width 1080 px with dip2px(100f) = 300 gives x from 240 to 840. The caller's listener
     * receives the end callback.
     */
    internal fun showValueAnimator(orientation: Int, listener: Animator.AnimatorListener) {
        val centerLeft = ScreenUtils.getScreenWidth() / 2f - ScreenUtils.dip2px(100f)
        val centerRight = ScreenUtils.getScreenWidth() / 2f + ScreenUtils.dip2px(100f)
        val centerOffset = ScreenUtils.getScreenWidth() / 2f + ScreenUtils.dip2px(20f)
        val startBottom = ScreenUtils.getScreenHeight() - ScreenUtils.dip2px(300f)
        val endBottom = ScreenUtils.getScreenHeight() - ScreenUtils.dip2px(150f)
        mValueAnimator = ValueAnimator.ofPropertyValuesHolder(
            if (orientation == 1) PropertyValuesHolder.ofFloat("h", endBottom, startBottom)
            else PropertyValuesHolder.ofFloat("h", centerLeft, centerRight)
        )
        mValueAnimator?.duration = 1000
        mValueAnimator?.interpolator = DecelerateInterpolator()
        mValueAnimator?.addUpdateListener {
            val h = it.getAnimatedValue("h") as Float
            if (orientation == 1) setLottieViewXY(centerOffset, h)
            else setLottieViewXY(h, endBottom)
            mLottieAnimationView.visibility = View.VISIBLE
        }
        mValueAnimator?.addListener(listener)
        mValueAnimator?.start()
    }

    /**
     * 开始计算提示图标出现时间
     */
    private fun startCheckHelp() {
        // Arms the help check. isCanShowHelp lets onTimeChange act, and the timer is started with
        // 86400000 ms, which is one day, and 5000 ms.
        isCanShowHelp = true
        mTimer.start(86400000L, 5000L)
    }

    private fun upClueNumTextViewState(exitClue: Boolean) {
        // The badge is red whenever a clue is in stock or the user is subscribed. Otherwise it
        // uses the ad style if a rewarded video is loaded, and the no-ad style if not.
        // IS_SUBSCRIBE is expected to hold a non-null Boolean.
        val isSubscribe = GameConfigUtil.IS_SUBSCRIBE.value<Boolean>()!!
        mTvClueNum.visibility = View.VISIBLE
        mTvClueNum.setBackgroundResource(
            if (exitClue || isSubscribe) {
                R.drawable.red_radius_bg
            } else {
                if (getAds().hasAd(AdType.VIDEO)) R.drawable.ad_radius_bg else R.drawable.ad_no_radius_bg
            }
        )
    }

    override fun getFinishAnimId(): IntArray {
        return intArrayOf(0, 0)
    }

    override fun getLayoutId(): Int {
        // The window is adjusted here, as a side effect, each time the layout id is requested.
        WindowUtil.fixWindow(window, 0, true)
        return R.layout.activity_rota_poly
    }

    override fun getOpenAnimId(): IntArray {
        return intArrayOf(0, 0)
    }

    /**
     * Only a loaded rewarded video matters here. When no clue is in stock, the badge is redrawn on
     * the UI thread so it can move from the no-ad to the ad style.
     */
    override fun onAdLoadSuccess(ad: Ad) {
        if (getAds().hasAd(AdType.VIDEO)) {
            runOnUiThread {
                if (!mRotaPolyPresenter.isExistClue()) upClueNumTextViewState(false)
            }
        }
    }

    override fun onBackPressed() {
        // While canClose is false, from onGameComplete until onDidAnimationEnd, back does nothing.
        // An open color picker is dismissed before back can leave the screen.
        if (!canClose) return
        if (mColorSelectorView != null && mColorSelectorView!!.isShowing) {
            changeSelectColorViewState(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateShareImageResult(imgPath: String) {
        // The image can arrive after the screen is gone, so a destroyed activity ignores it. The
        // save button shows a confirmation and writes the image locally; every other id goes to
        // ShareUtil.shareClick with the image path.
        if (AssertUtil.activityDestroy(mContext)) {
            return
        }
        if (mClickShareId == R.id.iv_share_local) {
            val iconSize = ScreenUtils.dip2px(70f).toInt()
            DialogUtils.showShareSaveDialog(mContext, getString(R.string.shape_image_success), iconSize, iconSize)
            SystemResSaveUtil.saveLocalImg(mContext, imgPath)
        } else {
            ShareUtil.shareClick(mClickShareId, mContext, imgPath, null)
        }
    }

    override fun onDestroy() {
        // After super, the list refresh is sent only if the snapshot save completed. Then the
        // listeners from onInitListener are removed and the help timer stops. Ad display is
        // re-enabled through MainPresenter and AdUtils, and the color picker is released.
        super.onDestroy()
        if (isSendRefreshList) sendRefreshList()
        MainPresenter.removeSubSuccessListener(this)
        AdUtils.removeLoadSuccessListener(this)
        closeHelp()
        MainPresenter.sendOrderShowAd(mContext)
        AdUtils.setCanShowAd(true)
        mColorSelectorView?.destroy()
    }

    override fun onDidAnimationEnd(isNewGame: Boolean) {
        // The end state uses the presenter's isNewGame rather than the callback's argument.
        // Setting canClose back to true here ends the block that onGameComplete set.
        showGameEndState(mRotaPolyPresenter.isNewGame)
        canClose = true
    }

    override fun onDidCompleteSnapshot(imgPath: String) {
        // Preloads the snapshot into the image cache. The key and clue state are captured into
        // locals before the database write, so the stored values are those current at this call.
        GlideUtil.preLoad(mContext, imgPath)
        val filePath = mRotaPolyPresenter.onlyKey
        val usedClueState = mRotaPolyPresenter.isUsedClueState()
        object : RxJavaCreate<Any>() {
            override fun onComplete() {
                super.onComplete()
                isSendRefreshList = true
            }

            override fun subscribe(emitter: ObservableEmitter<Any>?) {
                super.subscribe(emitter)
                // Marks the puzzle as played and stores the snapshot path and whether a clue was
                // used; a record for the key has to exist already. onComplete then sets
                // isSendRefreshList for onDestroy.
                val rotaInfo = RotaDbHelper.INSTANCE.getRotaInfo(filePath)
                rotaInfo!!.isPlay = true
                rotaInfo.preImgPath = imgPath
                rotaInfo.isUseClue = usedClueState
                RotaDbHelper.INSTANCE.insertOrUpInfo(rotaInfo)
                emitter!!.onComplete()
            }
        }
    }

    override fun onEnterSimple(orientation: Int) {
        // An orientation of 1 selects the tutorial's vertical slide, and any other value selects
        // the horizontal one.
        showCourseAnimation(orientation)
    }

    override fun onGameComplete(playCountTime: Long) {
        // 游戏完成
        window.decorView.postDelayed({
            MusicUtil.playRotaDone()
            VibratorUtil.vibrator(mContext)
        }, 1600L)

        closeHelp()
        cancelAnimation()
        RotaPolyPresenter.upPlayCountTime(mRotaPolyPresenter.onlyKey, playCountTime)
        canClose = false
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        // Loads the puzzle data through the presenter; the results arrive through callbacks such
        // as onInitResult and onReadClueResult.
        mRotaPolyPresenter.initData()
    }

    override fun onInitListener() {
        // Every listed id is routed to onUnDoubleClickView. The share buttons and tv_btm also get
        // a 0.92 press scale.
        addClickListener(
            R.id.iv_back,
            R.id.iv_tip,
            R.id.iv_set,
            R.id.tv_help,
            R.id.iv_did_set,
            R.id.tv_btm,
            R.id.tv_copy,
            R.id.iv_share_ins,
            R.id.iv_share_face,
            R.id.iv_share_local,
            R.id.iv_share_more,
            R.id.iv_share_twi
        )

        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.iv_share_ins), 0.92f)
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.iv_share_face), 0.92f)
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.iv_share_local), 0.92f)
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.iv_share_more), 0.92f)
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.iv_share_twi), 0.92f)
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.tv_btm), 0.92f)

        val view = findViewById<View>(R.id.rl_top)
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int,
            ) {
                // Waits for the first layout with a non-zero height and writes that height into
                // the layout params as a fixed size. It then unregisters itself, so this runs only
                // once.
                if (view.height > 0) {
                    val layoutParams = view.layoutParams
                    layoutParams.height = view.height
                    view.layoutParams = layoutParams
                    view.removeOnLayoutChangeListener(this)
                }
            }
        })

        // 添加订阅成功回调
        MainPresenter.addSubSuccessListener(this)
        // Both registrations are undone in onDestroy.
        AdUtils.addLoadSuccessListener(this)
    }

    override fun onInitResult(isGameState: Boolean) {
        // A game-state result hides the color picker and starts the help timer. The intro overlay
        // runs only on the first result.
        if (isGameState) {
            changeSelectColorViewState(false)
            startCheckHelp()
        }
        if (isFirstCome) {
            isFirstCome = false
            openGame()
        }
    }

    override fun onInitView() {
        super.onInitView()
        findViewById<View>(R.id.rl_top).run {
            WindowUtil.fixPageMenuHeight(this)
        }
        // filePath and imageKey are required, and startActivity always puts them. The play flag is
        // read as isRefresh; when it is true the screen opens directly in its end state with the
        // replay label, and setGameInfo receives the inverse.
        val filePath = intent.getStringExtra(ACTIVITY_CODE_FILE_PATH_KEY)
        val imageKey = intent.getStringExtra(ACTIVITY_CODE_IMAGE_KEY)
        val position = intent.getIntExtra(ACTIVITY_CODE_GAME_POSITION, 0)
        val isRefresh = intent.getBooleanExtra(ACTIVITY_CODE_IS_PLAY, false)
        mRotaPolyPresenter.setGameInfo(filePath!!, imageKey!!, !isRefresh)

        // The control presenter gets the game container and the activity lifecycle, together with
        // the same keys and flag.
        mControlPresenter.initControl(this, findViewById(R.id.fl_game), lifecycle, imageKey, filePath, isRefresh)
        if (isRefresh) {
            // 直接显示结束状态
            showGameEndState(false)
        }

        initCopyInfo()
        initPassTip(position)
        addCheatingView()
    }

    override fun onReadClueResult(exitClue: Boolean, clueNum: Int) {
        // The badge's right margin shrinks as the count gains digits. Subscribers get 13dp on a
        // pad and 8dp otherwise. For non-subscribers, a count under 10 gets 13/8dp, 10–99 gets
        // 11/8dp, 100–999 gets 7/5dp, and 1000 or more gets 2dp. For example, 42 clues on a phone
        // give 8dp, and 250 on a pad give 7dp.
        val layoutParams = mTvClueNum.layoutParams as RelativeLayout.LayoutParams
        val isSubscribe = GameConfigUtil.IS_SUBSCRIBE.value<Boolean>()!!
        val marRight = if (isSubscribe) {
            if (ScreenUtils.isPad()) 13f else 8f
        } else {
            if (clueNum >= 10) if (clueNum < 100) {
                if (ScreenUtils.isPad()) 11f else 8f
            } else if (clueNum < 1000) {
                if (ScreenUtils.isPad()) 7f else 5f
            } else 2f
            else if (ScreenUtils.isPad()) 13f else 8f
        }
        layoutParams.rightMargin = ScreenUtils.dip2px(marRight).toInt()
        mTvClueNum.layoutParams = layoutParams
        // The text is the game_clue_more string for subscribers, the count when clues exist, and
        // the ad tag otherwise.
        val clueState = if (isSubscribe) getString(R.string.game_clue_more) else {
            if (exitClue) clueNum.toString() else getString(R.string.index_list_item_ad_tag)
        }
        mTvClueNum.text = clueState
        upClueNumTextViewState(exitClue)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // There are three outcomes. If the first result grants the storage write permission,
            // the image is built. Otherwise, on API 23 and up, holding either the write or the
            // media-images permission also builds it. Otherwise, if no rationale would be shown
            // any more, a Snackbar offers the app settings page. When a rationale could still be
            // shown nothing happens, and a later share tap asks again.
            if (permissions.isNotEmpty() && grantResults.isNotEmpty() && permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                mControlPresenter.createShareImage(mClickShareId == R.id.iv_share_local)
                return
            }
            // 权限允许或已选择禁止不再询问
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (PermissionUtil.isGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    PermissionUtil.isGranted(mContext, Manifest.permission.READ_MEDIA_IMAGES))
            ) {
                mControlPresenter.createShareImage(mClickShareId == R.id.iv_share_local)
                return
            }
            val permission = if (Build.VERSION.SDK_INT < 33) Manifest.permission.WRITE_EXTERNAL_STORAGE else Manifest.permission.READ_MEDIA_IMAGES
            // 选择禁止不再询问
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                Snackbar.make(
                    window.decorView,
                    getString(R.string.shape_permissions_tip), Snackbar.LENGTH_LONG
                )
                    .setAction(getString(R.string.shape_setting)) {
                        val intent = Intent()
                        // The NEW_TASK flag, ACTION_APPLICATION_DETAILS_SETTINGS and a package URI
                        // for this app open its detail page in system settings.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        intent.data = Uri.fromParts("package", mContext.packageName, null)
                        startActivity(intent)
                    }
                    .show()
            }
        }
    }

    /**
     * Converts the picked gradient into a type and a color list for changeBgColor. Mode 0 repeats
     * its default color, so a two-stop linear gradient draws one flat color. Mode 1 passes the
     * linear colors and mode 2 the radial ones. Any other mode passes an empty linear list.
     */
    override fun onSelectColor(gradient: BaseGradient) {
        val array = ArrayList<Int>()
        val type: String
        if (gradient.mode == 0) {
            array.add(gradient.getDefaultColor())
            array.add(gradient.getDefaultColor())
            type = "linear"
        } else if (gradient.mode == 1) {
            array.addAll((gradient as LinearColor).mColors.toList())
            type = "linear"
        } else if (gradient.mode == 2) {
            array.addAll((gradient as RadialColor).mColors.toList())
            type = "radial"
        } else {
            type = "linear"
        }
        mControlPresenter.changeBgColor(type, array.toIntArray())
    }

    override fun onSubSuccess(showAnimation: Boolean) {
        mRotaPolyPresenter.addClueNum(0)
    }

    override fun onTimeChange(countTime: Long, time: Long) {
        // Ticks are ignored once help is closed. When nothing could pay for help (no video loaded,
        // not subscribed, no clue in stock, no clue used this round), the timer keeps running so a
        // later tick can try again. Otherwise the timer stops and the button appears, unless the
        // activity is already destroyed.
        if (!isCanShowHelp) return
        if (!getAds().hasAd(AdType.VIDEO) && !GameConfigUtil.IS_SUBSCRIBE.value<Boolean>() && !mRotaPolyPresenter.isExistClue() && !mRotaPolyPresenter.isUsedClueState()
        ) return
        if (!AssertUtil.activityDestroy(mContext)) {
            mTimer.stop()
            changeHelpState(true)
        }
    }

    override fun onTimeFinish() {
        // Only the flag is cleared; a help button already shown stays visible.
        isCanShowHelp = false
    }

    override fun onUnDoubleClickView(view: View?) {
        super.onUnDoubleClickView(view)
        when (view?.id) {
            R.id.tv_help -> {
                MusicUtil.playOpen()
                // Help does nothing once the round is complete. Subscribers, or a true result from
                // useClueNum, enter the simpler state at once. Otherwise a loaded rewarded video
                // must end with a reward before the same steps run, and the badge is then redrawn
                // from the current clue stock.
                if (mControlPresenter.isCompleteState) return // 完成状态
                // 可以免费使用 || 存在有待使用线索
                val isSubscribe = GameConfigUtil.IS_SUBSCRIBE.value<Boolean>()!!
                if (isSubscribe || mRotaPolyPresenter.useClueNum()) {
                    closeHelp()
                    mControlPresenter.enterSimplerState(mRotaPolyPresenter.filePath)
                    mRotaPolyPresenter.upUseClueState(true) // 如果上一步骤点击过help按钮-改变状态
                    StatisticalUtils.uMengEvent(mContext, "game_help_rota_clue")
                } else {
                    // 播放激励广告
                    if (getAds().hasAd(AdType.VIDEO)) {
                        clickClueAd {
                            closeHelp()
                            upClueNumTextViewState(mRotaPolyPresenter.isExistClue())
                            mControlPresenter.enterSimplerState(mRotaPolyPresenter.filePath)
                            mRotaPolyPresenter.upUseClueState(true) // 如果上一步骤点击过help按钮-改变状态
                            StatisticalUtils.uMengEvent(mContext, "game_help_rota_clue")
                            StatisticalUtils.uMengEvent(mContext, "game_help_video_rota_clue")
                        }
                    }
                }
            }

            R.id.iv_back -> {
                MusicUtil.playOpen()
                if (canClose) finish()
            }

            R.id.iv_tip -> {
                MusicUtil.playOpen()
                if (mControlPresenter.isCompleteState) return // 完成状态
                // The tip button adds two gates beyond help: canUseTip must allow it, and the
                // video path is offered only when no clue is in stock.
                if (mControlPresenter.canUseTip()) {
                    // 可以免费使用 || 存在有待使用线索
                    val isSubscribe = GameConfigUtil.IS_SUBSCRIBE.value<Boolean>()!!
                    if (isSubscribe || mRotaPolyPresenter.useClueNum()) {
                        closeHelp()
                        mControlPresenter.enterSimplerState(mRotaPolyPresenter.filePath)
                        mRotaPolyPresenter.upUseClueState(true) // 如果上一步骤点击过help按钮-改变状态
                        StatisticalUtils.uMengEvent(mContext, "game_use_rota_clue")
                    } else {
                        // 播放激励广告
                        if (!mRotaPolyPresenter.isExistClue() && getAds().hasAd(AdType.VIDEO)) {
                            clickClueAd {
                                closeHelp()
                                upClueNumTextViewState(mRotaPolyPresenter.isExistClue())
                                mControlPresenter.enterSimplerState(mRotaPolyPresenter.filePath)
                                mRotaPolyPresenter.upUseClueState(true) // 如果上一步骤点击过help按钮-改变状态
                                StatisticalUtils.uMengEvent(mContext, "game_video_rota_clue")
                                StatisticalUtils.uMengEvent(mContext, "game_use_rota_clue")
                            }
                        }
                    }
                }
            }
            // 再玩一次
            R.id.tv_btm -> {
                // 如果是最后一关-则直接结束
                MusicUtil.playOpen()
                // A new-game round closes the screen. A replay first runs the reverse panel
                // animation, and only then resets the game state and restarts the game with the
                // same key and path.
                if (mRotaPolyPresenter.isNewGame) {
                    finish()
                } else {
                    showGameInitState {
                        mRotaPolyPresenter.setGameState(false)
                        mControlPresenter.initGame(
                            mRotaPolyPresenter.onlyKey, true,
                            mRotaPolyPresenter.filePath, false, false
                        )
                    }
                }
            }
            // 选取颜色
            R.id.iv_did_set, R.id.iv_set -> {
                MusicUtil.playOpen()
                // Both buttons toggle the picker, and a missing picker counts as hidden, so the
                // first tap shows it.
                changeSelectColorViewState(if (mColorSelectorView != null) !mColorSelectorView!!.isShowing else true)
            }
            // 复制
            R.id.tv_copy -> {
                MusicUtil.playOpen()
                onClickCopy()
            }
            // 分享
            R.id.iv_share_ins, R.id.iv_share_face, R.id.iv_share_local,
            R.id.iv_share_more, R.id.iv_share_twi,
            -> {
                MusicUtil.playOpen()
                // The sound plays before the share checks, so it is heard even when
                // ShareUtil.checkShare rejects the tap.
                onShareClick(view!!)
            }
        }
    }

    /**
     * Holds the intent extra keys shared by startActivity and onInitView, and the request code
     * matched in onRequestPermissionsResult.
     */
    companion object {
        // Activity code
        private const val ACTIVITY_CODE_FILE_PATH_KEY = "1001"

        private const val ACTIVITY_CODE_IMAGE_KEY = "1002"

        private const val ACTIVITY_CODE_IS_PLAY = "1003"

        private const val ACTIVITY_CODE_GAME_POSITION = "1004"

        /**
         * Id to identify a storage permission request.
         */
        private const val REQUEST_EXTERNAL_STORAGE = 1

        /**
         * 打开 Rota Activity
         */
        fun startActivity(context: Context, filePath: String, imageCode: String, position: Int, isPlay: Boolean) {
            // isPlay is stored under ACTIVITY_CODE_IS_PLAY and read back as isRefresh in
            // onInitView; when it is true, the screen opens in its end state.
            val intent = Intent(context, PolyRotaActivity::class.java).apply {
                putExtra(ACTIVITY_CODE_FILE_PATH_KEY, filePath)
                putExtra(ACTIVITY_CODE_IMAGE_KEY, imageCode)
                putExtra(ACTIVITY_CODE_IS_PLAY, isPlay)
                putExtra(ACTIVITY_CODE_GAME_POSITION, position)
            }
            context.startActivity(intent)
        }
    }
}
