/*
 * Runs a two-step tutorial over a puzzle view: first a pinch-to-zoom step, then a step where a
 * piece is dragged between a horizontal list and the puzzle. The companion start methods put a
 * "from" extra that decides whether the intro overlay, back button and list are shown and which
 * step the title starts at. dispatchTouchEvent is the hub: it sends each touch stream to the game
 * view, to a long-press and vertical-drag detector on the list, or to the floating MovePolyView
 * while a piece is carried. The presenter owns the list data and the recorded slot, and the notify
 * callbacks mirror its changes into the adapter. Lottie finger views plus mValueAnimator draw the
 * hints, and while moving is still locked the scale hint also feeds synthetic two-finger events
 * through FakeEvent into the game view.
 */
package com.ixtafen.color.crystal.tinting.game.ui.activity

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.ixtafen.color.crystal.tinting.R
import com.ixtafen.color.crystal.tinting.base.activity.EWBaseActivity
import com.ixtafen.color.crystal.tinting.base.listener.AnimatorImp
import com.ixtafen.color.crystal.tinting.config.AnyConstant
import com.ixtafen.color.crystal.tinting.game.ui.adapter.FragmentPolyAdapter
import com.ixtafen.color.crystal.tinting.game.ui.anim.AnimationListenerImp
import com.ixtafen.color.crystal.tinting.game.ui.event.FakeEvent
import com.ixtafen.color.crystal.tinting.game.ui.event.FullEventDetector
import com.ixtafen.color.crystal.tinting.game.ui.iView.DrawPolyIView
import com.ixtafen.color.crystal.tinting.game.ui.presenter.DrawPolyPresenter
import com.ixtafen.color.crystal.tinting.game.ui.view.CourseGamePuzzleView
import com.ixtafen.color.crystal.tinting.game.ui.view.MovePolyView
import com.ixtafen.color.crystal.tinting.game.utils.SpaceDecoration
import com.ixtafen.color.crystal.tinting.utils.EWPathUtil
import com.ixtafen.color.crystal.tinting.utils.MusicUtil
import com.ixtafen.color.crystal.tinting.utils.VibratorUtil
import com.zaldelia.svg.factory.model.gradient.BaseGradient
import com.zaldelia.svg.factory.model.svg.SvgBaseBean
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.EventUtils
import com.zaldelia.utils.GlideUtil
import com.zaldelia.utils.LottieAnimationUtil
import com.zaldelia.utils.OnParserSubscriber
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.WindowUtil
import com.safedk.android.utils.Logger

import kotlin.math.min

class PuzzleScaleActivity : EWBaseActivity(), DrawPolyIView,
    CourseGamePuzzleView.OnCompletePolyListener, MovePolyView.OnMovePolyListener {
    /**
     * Puzzle view that takes pinches, accepts dropped pieces and reports merges and scale changes
     * back through the listener callbacks below.
     */
    lateinit var mGameView: CourseGamePuzzleView
    lateinit var mLottieLeftView: LottieAnimationView
    lateinit var mLottieRightView: LottieAnimationView
    /**
     * Finger composition used when a finger marks a pressed piece; it is loaded together with
     * mDefaultComposition by initComposition, and the hint methods wait until both are non-null.
     */
    var mClickComposition: LottieComposition? = null
    private var mDefaultComposition: LottieComposition? = null
    /**
     * Current tutorial step as set by changeTitle: 0 is the scale step, 1 the move step, 2 the
     * finished state; the next button and delayed tips read it.
     */
    private var mCourseNumber = 0
    /**
     * True after the game view accepted an ACTION_DOWN, so the rest of that gesture goes straight
     * to the game view until it refuses an event or the finger lifts.
     */
    private var isCompletePolyViewEvent = false
    /**
     * True from itemMove until onStopMoveView, while a piece is being carried in MovePolyView.
     */
    private var isMoveItem = false
    /**
     * Stays false until the first onSingleMerge; while false, dispatchTouchEvent swallows all user
     * touches except taps on the visible buttons.
     */
    var isCanMoveItem = false
    /**
     * Goes 0 to 1 in onScaleChange once the scale passes 10 percent either way, and 1 to 2 when
     * the game view's gesture ends on ACTION_UP.
     */
    var isDoubleMove = 0 //0：未缩放，1：已缩放，2：缩放手势已结束
    /**
     * Set by the first merge so that putting a piece back in the list replays the second move
     * hint; later merges clear it.
     */
    private var isShowSecondMove = false
    /**
     * Built in onInitData and posted 450 ms after a down on the list; every path that ends the
     * press removes it again.
     */
    private var mLongPressRunnable: Runnable? = null
    private val mHandler = Handler()
    /**
     * Coordinates of the latest ACTION_DOWN, read later by the long-press runnable and by the
     * vertical-drag check.
     */
    private var mDownX = 0f
    private var mDownY = 0f
    /**
     * Feeds synthetic two-finger events to the detector built in onInitData, so the scale hint
     * really zooms the game view.
     */
    private var mFakeEvent: FakeEvent? = null
    /**
     * Holds the most recent hint animator so cancelAnimation can stop it; it stays uninitialized
     * until a hint first builds one, which is why cancelAnimation checks isInitialized.
     */
    lateinit var mValueAnimator: ValueAnimator
    private var mRView: RecyclerView? = null
    private var mAdapter: FragmentPolyAdapter? = null
    /**
     * Width of one list slot, which is the child width plus the decoration space; it stays 0 until
     * readAdapterItemViewValue sees a laid-out child, and the index math is skipped while it is 0.
     */
    private var mItemWidth = 0f
    /**
     * Size of the piece preview inside a list item, used to work out the scale and offset at which
     * a piece is drawn in its slot.
     */
    private var mItemFpvWidth = 0f
    private var mItemFpvHeight = 0f
    private var mPresenter: DrawPolyPresenter? = null
    private var mLLManager: LinearLayoutManager? = null
    private var mSpaceDecoration: SpaceDecoration? = null
    private var mMoveLPV: MovePolyView? = null
    /**
     * Raw "from" extra; besides choosing the layout in onInitView it limits the scale step in
     * onScaleChange to the game and scale entry modes.
     */
    var mFrom: String? = null
    override fun onFindView() {
        super.onFindView()
        mGameView = findViewById(R.id.blpv)
        mRView = findViewById(R.id.rv)
        mMoveLPV = findViewById(R.id.mlpv)
        mLottieLeftView = findViewById(R.id.lav_left)
        mLottieRightView = findViewById(R.id.lav_right)
    }

    /**
     * The window is adjusted here, before the layout id is handed back to the base class.
     */
    override fun getLayoutId(): Int {
        WindowUtil.fixWindow(window, 0, true)
        return R.layout.activity_puzzle_course_scale
    }

    override fun getOpenAnimId(): IntArray {
        return intArrayOf(0, 0)
    }

    override fun getFinishAnimId(): IntArray {
        return intArrayOf(0, 0)
    }

    /**
     * Chooses the layout from mFrom. With "game": no back button, no list, step 0, and no intro
     * overlay. With "scale": back button, no list, step 0, and an overlay with the zoom image. Any
     * other value, including a missing extra: back button, visible list, step 1, and the move
     * image.
     */
    override fun onInitView() {
        super.onInitView()
        WindowUtil.fixPageMenuHeight(findViewById<View>(R.id.rl_top))
        mFrom = intent?.extras?.getString(INTENT_KEY_FROM)
        val isFromGame = mFrom == START_FROM_GAME
        findViewById<View>(R.id.iv_back).visibility = if (isFromGame) View.GONE else View.VISIBLE
        mRView!!.visibility =
            if (!isFromGame && mFrom != START_FROM_SCALE) View.VISIBLE else View.GONE
        changeTitle(if (!isFromGame && mFrom != START_FROM_SCALE) 1 else 0)
        changeGreatState(false)
        if (isFromGame) {
            findViewById<View>(R.id.fl_anim).visibility = View.GONE
        } else {
            GlideUtil.load(
                mContext,
                if (mFrom == START_FROM_SCALE) R.drawable.zoom else R.drawable.course_number,
                findViewById<ImageView>(R.id.iv_anim_open)
            )
            findViewById<AppCompatTextView>(R.id.tv_anim_title).text = getString(
                if (mFrom == START_FROM_SCALE) R.string.puz_course_scale_title else R.string.puz_course_move_title
            )
            findViewById<AppCompatTextView>(R.id.tv_anim_aw).text = getString(
                if (mFrom == START_FROM_SCALE) R.string.puz_course_sc_aw else R.string.puz_course_mv_aw
            )
            findViewById<View>(R.id.fl_anim).visibility = View.VISIBLE
        }
        // From game the start task runs at once; otherwise it runs only after the intro fade in
        // openCourse ends.
        openCourse(isFromGame, CourseStartTask(isFromGame, this))
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        // The detector passes each combined scale and move to the game view before keeping its
        // default result, so FakeEvent gestures drive the puzzle.
        val detector: FullEventDetector = object : FullEventDetector() {
            override fun onScaleAndMove(scale: Float, distanceX: Float, distanceY: Float): Boolean {
                mGameView.setFakeEvent(scale, distanceX, distanceY)
                return super.onScaleAndMove(scale, distanceX, distanceY)
            }
        }
        mFakeEvent = FakeEvent(detector)
        mPresenter = DrawPolyPresenter(mContext, this)
        // Gives MovePolyView the starting scale so a carried piece matches the puzzle's zoom from
        // the beginning.
        mMoveLPV!!.onScaleChange(mGameView.curScale, isMoveItem)
        // The adapter shares the presenter's point list, so presenter edits are only shown after
        // one of the notify methods below runs.
        mAdapter = FragmentPolyAdapter(this, mPresenter!!.points)
        mGameView.setKeepPoint(4)
        initRecyclerView()
        // Runs when a press on the list has been held for 450 ms. It maps the stored down x to a
        // slot and only starts a carry when the presenter has a key of at least 0 for that slot.
        // The start point is shifted by how far MovePolyView's current size differs from the
        // screen size.
        mLongPressRunnable = Runnable {
            val pos = getChildLayoutPosition(mDownX)
            if (!AssertUtil.activityDestroy(mContext) && pos != -1) {
                val pointKey = mPresenter!!.getPointKey(pos)
                if (pointKey > -1) {
                    itemMove(
                        mDownX + (mMoveLPV!!.curWidth - ScreenUtils.screenWidth),
                        mDownY + (mMoveLPV!!.curHeight - ScreenUtils.screenHeight),
                        0f, 0f,
                        pos,
                        pointKey
                    )
                }
            }
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // The SVG can only be read once the game view has a non-zero size, so this waits for a
        // layout pass that gives one and then removes itself, which makes the read happen once.
        window.decorView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                if (mGameView.width > 0 && mGameView.height > 0) {
                    mGameView?.readFileData(
                        EWPathUtil.getGameResSvgPath(
                            mContext,
                            AnyConstant.COURSE_PUZZLE_SVG_NAME
                        ), ""
                    )
                    window.decorView.removeOnLayoutChangeListener(this)
                }
            }
        })
        addClickListener(R.id.tv_btn, R.id.iv_back, R.id.iv_break)
        mGameView.setOnGestureListener(this)
        mMoveLPV!!.setOnMovePolyListener(this)
        // MovePolyView is left visible until its first real layout gives it a size, then hidden;
        // it is shown again only while a piece is drawn in it.
        mMoveLPV!!.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                if (mMoveLPV!!.width > 0 && mMoveLPV!!.height > 0) {
                    mMoveLPV!!.visibility = View.GONE
                    mMoveLPV!!.removeOnLayoutChangeListener(this)
                }
            }
        })
        // Once the list is visible, the slot width is known and the list is wide enough for
        // keepCount slots, its current width is written into its layout params and the listener
        // removes itself. Example: slot 100, keepCount 4, measured 420, so the width is fixed at
        // 420 and later item changes cannot resize it.
        mRView!!.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                if (mItemWidth > 0f && mRView!!.width > 0 && mRView!!.visibility == View.VISIBLE && mRView!!.width >= mItemWidth * mGameView.keepCount) {
                    val lp = mRView!!.layoutParams
                    lp.width = mRView!!.width
                    mRView!!.layoutParams = lp
                    mRView!!.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    /**
     * Parses both finger animations together. On success it stores them and calls parserResult,
     * unless the activity is already destroyed. On failure nothing happens and the callback never
     * runs, so the caller's hint is simply not shown.
     */
    private fun initComposition(parserResult: () -> Unit) {
        LottieAnimationUtil.parserJsonAnim(
            mContext,
            LottieAnimationUtil.CacheStrategy.Weak,
            object : OnParserSubscriber<Map<String, LottieComposition>>() {
                override fun onParserSuccess(maps: Map<String, LottieComposition>) {
                    if (AssertUtil.activityDestroy(mContext)) {
                        return
                    }
                    mDefaultComposition = maps["anim/c1.json"]
                    mClickComposition = maps["anim/c2.json"]
                    parserResult()
                }

                override fun onParserFail(throwable: Throwable?) {}
            }, "anim/c1.json", "anim/c2.json"
        )
    }

    /**
     * Maps a window x to an adapter position. When the slot width is known it divides the scrolled
     * distance by it, and an exact boundary counts as the slot on the left. Example: list x 20,
     * scroll 50, slot 100: x 270 gives (250+50)/100 = 3.0, so 2; x 275 gives 3.05, so 3. Results
     * past the end are clamped to itemCount-1, which is -1 for an empty list.
     */
    private fun getChildLayoutPosition(x: Float): Int {
        val positionX = x - mRView!!.x
        if (mItemWidth == 0f) {
            readAdapterItemViewValue(
                mRView!!.getChildAt(
                    mLLManager!!.findFirstCompletelyVisibleItemPosition()
                )
            )
        }
        if (mItemWidth > 0) {
            val temp = (positionX + mRView!!.computeHorizontalScrollOffset()) / mItemWidth
            if (temp == 0f) {
                return 0
            }
            var pos = temp.toInt()
            pos = if (1f * pos == temp) pos - 1 else pos
            if (pos > mAdapter!!.itemCount - 1) {
                pos = mAdapter!!.itemCount - 1
            }
            return pos
        }
        // Used only while the slot width is still unknown: it reads the child at the list's mid
        // height, takes its size for later calls and returns its position, or -1 when no child is
        // there.
        val child =
            mRView!!.findChildViewUnder(positionX.toFloat(), (mRView!!.height / 2).toFloat())
        return if (child != null) {
            readAdapterItemViewValue(child)
            mLLManager!!.getPosition(child)
        } else -1
    }

    /**
     * Maps the layout's centre point into the preview's own coordinates. The path bounds are first
     * centred in the preview, then scaled about the preview centre to fit. Example: preview
     * 100x100, bounds 200x100 centred at (300,150): scale 0.5, and point (350,150) moves to
     * (100,50) and then to (75,50). A missing layout gives (0,0).
     */
    private fun getItemGCenterPoint(layoutPos: Int): FloatArray {
        val layoutBean = mPresenter!!.getLayoutBean(layoutPos)
            ?: return floatArrayOf(0f, 0f)
        val rectF = RectF()
        layoutBean.path.computeBounds(rectF, false)
        val scale = min(
            mItemFpvWidth / rectF.width(),
            mItemFpvHeight / rectF.height()
        )
        val moveX = -rectF.centerX() + mItemFpvWidth / 2
        val moveY = -rectF.centerY() + mItemFpvHeight / 2
        val matrix = Matrix()
        matrix.setTranslate(moveX, moveY)
        matrix.postScale(scale, scale, mItemFpvWidth / 2, mItemFpvHeight / 2)
        val ret =
            floatArrayOf(layoutBean.gCenterPoint.x, layoutBean.gCenterPoint.y)
        matrix.mapPoints(ret)
        return ret
    }

    /**
     * The slot's right edge on screen is list x plus (position+1) slot widths minus the scroll.
     * Subtracting the preview width minus the point's x puts the point inside a preview that sits
     * flush with that edge. One decoration space is also taken off once the list has scrolled more
     * than one slot.
     */
    private fun getItemGCenterX(position: Int): Float {
        val point = getItemGCenterPoint(position)
        val itemFragmentCenterX =
            mRView!!.x + (position + 1) * mItemWidth - mRView!!.computeHorizontalScrollOffset()
        return itemFragmentCenterX - (mItemFpvWidth - point[0]) -
                if (mRView!!.computeHorizontalScrollOffset() > mItemWidth) mSpaceDecoration!!.space
                    .toFloat() else 0f
    }

    /**
     * Screen y is the list's top in the window, plus one decoration space, plus the point's y
     * inside the preview.
     */
    private fun getItemGCenterY(position: Int): Float {
        val point = getItemGCenterPoint(position)
        val pos = IntArray(2)
        mRView!!.getLocationInWindow(pos)
        return pos[1] + mSpaceDecoration!!.space.toFloat() + point[1]
    }

    /**
     * Same fit-to-preview scale as getItemGCenterPoint, used as the size a carried piece shrinks
     * to over its slot; a missing layout or any exception gives 1.
     */
    private fun getItemMinScale(layoutPos: Int): Float {
        try {
            val layoutBean = mPresenter!!.getLayoutBean(layoutPos)
            if (layoutBean != null) {
                val rectF = RectF()
                layoutBean.path.computeBounds(rectF, false)
                return min(mItemFpvWidth / rectF.width(), mItemFpvHeight / rectF.height())
            }
        } catch (exception: Exception) {
        }
        return 1f
    }

    private fun initRecyclerView() {
        mLLManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Slots are separated by an 8 dp decoration, and the same space appears in the slot width
        // and centre math above.
        mSpaceDecoration = SpaceDecoration(ScreenUtils.dip2px(8f).toInt())
        mRView!!.adapter = mAdapter
        mRView!!.layoutManager = mLLManager
        mRView!!.addItemDecoration(mSpaceDecoration!!)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every down updates the stored point. If a move hint is due or the second move hint is
        // playing, that hint is cancelled so the user's own touch takes over.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.x
            mDownY = ev.y
            //触发第二次拖拽动画时，取消动画
            if ((isCanMoveItem && isDoubleMove == 0) || isShowSecondMove) {
                cancelAnimation()
            }
        }
        // Until the first merge unlocks moving, any event other than a down is consumed here and
        // reaches no view.
        if (ev.action != MotionEvent.ACTION_DOWN && !isCanMoveItem) {
            return true
        }
        // While MovePolyView is running its lift or return animation, every touch is swallowed so
        // a second drag cannot start.
        if (mMoveLPV!!.isMoveAnim) {
            return true
        }
        // Continues a gesture the game view claimed on its down. On up it is passed on and the
        // claim ends; a first completed scale (state 1) then becomes state 2 with the great state
        // and the next button. Any other event the game view refuses ends the claim and falls
        // through to the handling below.
        if (!isMoveItem && isCompletePolyViewEvent) {
            when (ev.action) {
                MotionEvent.ACTION_UP -> {
                    mGameView.onTouchEvent(ev)
                    isCompletePolyViewEvent = false
                    if (isDoubleMove == 1) {
                        isDoubleMove = 2
                        changeGreatState(true)
                        showNext(false)
                        showTipNext()
                    }
                }
                else -> {
                    if (mGameView.onTouchEvent(ev)) {
                        return true
                    }
                    isCompletePolyViewEvent = false
                }
            }
        }
        //离开时取消长按等待
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // A down on a visible button clicks it and is consumed, and while moving is locked
                // every other down is consumed too.
                if (isOtherViewAction(ev) || !isCanMoveItem) {
                    return true
                }
                // A down on the list arms the long press, then lets the list handle it so it can
                // scroll. Only when that dispatch throws does the code go on to offer the down to
                // the game view.
                if (isRecyclerViewEvent(mDownX, mDownY)) {
                    mHandler.postDelayed(mLongPressRunnable!!, 450)
                    try {
                        return super.dispatchTouchEvent(ev)
                    } catch (exception: Exception) {
                    }
                }
                // A down on the puzzle that the game view accepts claims the rest of the gesture
                // for it.
                if (EventUtils.isViewAction(mGameView, ev.x, ev.y)) {
                    if (mGameView.onTouchEvent(ev)) {
                        isCompletePolyViewEvent = true
                        return true
                    }
                }
            }
            // While carrying a piece, this keeps the presenter's hidden slot under the finger.
            // Example: carried from slot 2 (recorded 2), moving over slot 4 swaps 2 and 4 and
            // records 4. Leaving the list removes slot 4 and records -1. Coming back over slot 1
            // adds a new slot there. An empty list counts as position 0.
            MotionEvent.ACTION_MOVE -> if (isMoveItem) {
                val recordPosition = mPresenter!!.recordPosition
                if (isRecyclerViewEvent(ev.x, ev.y)) {
                    var pos = getChildLayoutPosition(ev.x)
                    if (mAdapter!!.itemCount == 0) {
                        pos = 0
                    }
                    if (pos != -1) {
                        mAdapter!!.setInvisiblePosition(pos)
                        mPresenter!!.setRecordPosition(pos)
                        if (recordPosition != -1) {
                            if (recordPosition != pos) {
                                mPresenter!!.swapSvg(recordPosition, pos)
                            }
                        } else {
                            mPresenter!!.addSvg(pos)
                        }
                    }
                } else if (recordPosition != -1) {
                    mAdapter!!.setInvisiblePosition(-1)
                    mPresenter!!.setRecordPosition(-1)
                    mPresenter!!.removeSvg(recordPosition)
                }
                // The carry itself is drawn by MovePolyView, and its answer decides whether the
                // move is consumed.
                return mMoveLPV!!.onTouchEvent(ev)
            } else {
                //针对RecyclerView的移动和长按优化处理
                if (isRecyclerViewEvent(mDownX, mDownY)) {
                    // For a press that began on the list, a vertical or vertically slanted drag
                    // starts a carry at once from the current point instead of waiting for the
                    // long press. Other drift that EventUtils does not count as a long press
                    // cancels the timer, and a press that began elsewhere also cancels it.
                    if (EventUtils.isVerticalMove(mDownX, mDownY, ev.x, ev.y)
                        || EventUtils.isVerticalBevel(mDownX, mDownY, ev.x, ev.y)
                    ) {
                        mHandler.removeCallbacks(mLongPressRunnable!!)
                        val pos = getChildLayoutPosition(mDownX)
                        if (pos != -1) {
                            val pointKey = mPresenter!!.getPointKey(pos)
                            if (pointKey > -1) {
                                itemMove(ev.x, ev.y, 0f, 0f, pos, pointKey)
                                return true
                            }
                        }
                    } else if (!EventUtils.isLongPress(mDownX, mDownY, ev.x, ev.y)) {
                        mHandler.removeCallbacks(mLongPressRunnable!!)
                    }
                } else {
                    mHandler.removeCallbacks(mLongPressRunnable!!)
                }
            }
            MotionEvent.ACTION_UP -> {
                mHandler.removeCallbacks(mLongPressRunnable!!)
                // Releasing a carried piece over the list sends it back into a slot. Elsewhere, if
                // the game view accepts the piece's centre, the piece glides to the fragment
                // centre in 200 ms and onAutoMoveEnd drops it there. Otherwise it is dropped at
                // once where it is.
                if (isMoveItem) {
                    if (isRecyclerViewEvent(ev.x, ev.y)) {
                        stopMoveInRecyclerView(ev)
                        if (isShowSecondMove) {
                            showSecondMoveTrajectory()
                        }
                    } else {
                        val point = mMoveLPV!!.centerPoint
                        if (mGameView.isRule(point[0], point[1])) {
                            val fragmentCenter = mGameView.fragmentCenter
                            mMoveLPV!!.autoMove(fragmentCenter[0], fragmentCenter[1], 200)
                        } else {
                            mGameView.fallingPoint(point[0], point[1])
                            onStopMoveView()
                        }
                    }
                } else if (isDoubleMove == 0) {
                    showScaleCourseAnimation()
                }
            }
        }
        if (mMoveLPV!!.visibility == View.VISIBLE) { // 拖拽时，不透传
            mMoveLPV!!.onTouchEvent(ev)
            return true
        }
        // An exception inside the normal dispatch is treated as an unhandled event.
        return try {
            super.dispatchTouchEvent(ev)
        } catch (exception: Exception) {
            false
        }
    }

    /**
     * Starts a carry. A layoutPos of 0 or more means the piece comes from that list slot: its
     * drawing is recorded, the slot is hidden, and MovePolyView animates from the touch point out
     * of the slot's centre and fit scale. A layoutPos of -1 means it comes from the puzzle, so the
     * game view runs its own fragment animation. The recorded position must be set before
     * recordDrawSvg.
     */
    private fun itemMove(
        eventX: Float,
        eventY: Float,
        offsetX: Float,
        offsetY: Float,
        layoutPos: Int,
        sourcePosition: Int
    ) {
        MusicUtil.playOpen()
        isMoveItem = true
        mPresenter!!.recordPosition = layoutPos
        mGameView.setMovePointPosition(sourcePosition)
        if (layoutPos != -1) {
            mPresenter!!.recordDrawSvg(layoutPos)
            mAdapter!!.setInvisiblePosition(layoutPos)
            mMoveLPV!!.startMoveAnim(
                eventX, eventY, getItemGCenterX(layoutPos), getItemGCenterY(layoutPos),
                getItemMinScale(layoutPos)
            )
        } else {
            mGameView.startMoveFragmentAnim()
        }
        onStartMoveView(eventX, eventY, offsetX, offsetY)
    }

    /**
     * RecyclerView移动出场景图片
     */
    private fun stopMoveInRecyclerView(ev: MotionEvent) {
        // Needs a known slot and preview size to aim the return animation at the slot's centre and
        // scale; without them it skips straight to the same end handler the animation would call.
        val pos = getChildLayoutPosition(ev.x)
        if (pos != -1 && mItemWidth > 0 && mItemFpvWidth > 0) {
            mMoveLPV!!.stopMove(
                ev.x, ev.y, getItemGCenterX(pos), getItemGCenterY(pos),
                getItemMinScale(pos)
            )
        } else {
            onMoveStopAnimatorEnd()
        }
    }

    /**
     * Counts a point as on the list when x lies strictly inside the list's horizontal span in
     * window coordinates and y is below its top edge.
     */
    private fun isRecyclerViewEvent(eventX: Float, eventY: Float): Boolean {
        val pos = IntArray(2)
        mRView!!.getLocationInWindow(pos)
        return eventX > pos[0] && eventX < pos[0] + mRView!!.width && eventY > pos[1]
    }

    /**
     * Checks the next, back and break buttons in that order, and only visible ones. A hit performs
     * that button's click and returns what performClick returns, so the caller consumes the down.
     */
    private fun isOtherViewAction(ev: MotionEvent): Boolean {
        return if (findViewById<View>(R.id.tv_btn).visibility == View.VISIBLE && EventUtils.isViewAction(
                findViewById(R.id.tv_btn),
                ev.x,
                ev.y
            )
        ) {
            findViewById<View>(R.id.tv_btn).performClick()
        } else if (findViewById<View>(R.id.iv_back).visibility == View.VISIBLE && EventUtils.isViewAction(
                findViewById(R.id.iv_back),
                ev.x,
                ev.y
            )
        ) {
            findViewById<View>(R.id.iv_back).performClick()
        } else if (findViewById<View>(R.id.iv_break).visibility == View.VISIBLE && EventUtils.isViewAction(
                findViewById(R.id.iv_break),
                ev.x,
                ev.y
            )
        ) {
            findViewById<View>(R.id.iv_break).performClick()
        } else false
    }

    /**
     * Rebinds only the holders near the screen: from four before the first visible position up to
     * three past the last, clamped to 0 and itemCount. Example: visible 5..7 with 20 items rebinds
     * 1..10; visible 0..2 with 5 items rebinds 0..4.
     */
    fun notifyDataSetChanged(itemCount: Int, reDraw: Boolean) {
        var startPos = mLLManager!!.findFirstVisibleItemPosition() - 4
        if (startPos < 0) {
            startPos = 0
        }
        var endPos = mLLManager!!.findLastVisibleItemPosition() + 4
        if (endPos > itemCount) {
            endPos = itemCount
        }
        var i = startPos
        while (i < endPos) {
            mAdapter!!.notifyChangeViewHolder(mRView, i, reDraw)
            i++
        }
    }

    override fun onDrawMoveLowPoly(
        path: Path?,
        gradient: BaseGradient?,
        clickX: Float,
        clickY: Float,
        offsetX: Float,
        offsetY: Float,
        pointCenterX: Float,
        pointCenterY: Float
    ) {
        // The presenter supplies the piece's path, gradient and offsets; drawing them is what
        // makes the carry view visible again after onStartMoveView hid it.
        mMoveLPV!!.drawMoveLowPoly(
            path,
            gradient,
            clickX,
            clickY,
            offsetX,
            offsetY,
            pointCenterX,
            pointCenterY
        )
        mMoveLPV!!.visibility = View.VISIBLE
    }

    override fun onDownloadSvgResult() {}
    /**
     * Keeps the carry view's scale in step with the puzzle. With moving unlocked, no scale yet and
     * a game or scale entry, a scale outside 0.9..1.1 marks the step as scaled and schedules the
     * tip. Example: 1.15 or 0.85 triggers it, 1.05 does not.
     */
    override fun onScaleChange(detectorScale: Float) {
        mMoveLPV!!.onScaleChange(detectorScale, isMoveItem)
        if (isCanMoveItem && isDoubleMove == 0 && (detectorScale > 1.1f || detectorScale < 0.9f)
            && (mFrom == START_FROM_GAME || mFrom == START_FROM_SCALE)
        ) {
            isDoubleMove = 1
            cancelAnimation()
            showTipNext()
        }
    }

    /**
     * A finished puzzle moves to step 2, shows the great state and the start button, slides the
     * list out and schedules the tip.
     */
    override fun onMergeComplete(showAnim: Boolean, isComplete: Boolean) {
        changeTitle(2)
        changeGreatState(true)
        showNext(true)
        changeRecycler(false)
        showTipNext()
    }

    /**
     * Every merge plays a sound and vibrates. The first one unlocks moving, switches the text to
     * the move prompt, hides both fingers and shows the second move hint one second later. Later
     * merges only clear the flag that would replay that hint.
     */
    override fun onSingleMerge() {
        MusicUtil.playPoly()
        VibratorUtil.vibrator(mContext)
        if (!isCanMoveItem) {
            isCanMoveItem = true
            changeTextTip(R.string.puz_course_mv_aw, R.string.puz_course_mv_try)
            mLottieLeftView.visibility = View.GONE
            mLottieRightView.visibility = View.GONE
            isShowSecondMove = true
            mGameView.postDelayed(
                {
                    if (AssertUtil.activityDestroy(mContext)) return@postDelayed
                    showSecondMoveTrajectory()
                },
                1000
            )
        } else {
            isShowSecondMove = false
        }
    }

    /**
     * The list dims first, and the caller's listener is attached to that fade; the data refresh is
     * requested right away.
     */
    override fun onStartRemoveAnimator(listener: Animation.AnimationListener?) {
        startRecyclerViewAnimation(listener)
        mAdapter!!.notifyDataSetChanged()
    }

    override fun onRefreshScreenPoint(list: MutableList<SvgBaseBean>?) {
        mPresenter!!.refreshPoint(list)
    }

    /**
     * End of an automatic glide, both after a release on a valid spot and in the scripted demo:
     * the piece is dropped at the fragment centre and the carry ends.
     */
    override fun onAutoMoveEnd() {
        val fragmentCenter = mGameView.fragmentCenter
        mGameView.fallingPoint(fragmentCenter[0], fragmentCenter[1])
        onStopMoveView()
    }

    override fun onMoveStartAnimatorEnd() {
        mGameView.startMoveFragmentAnim()
    }

    /**
     * End of a return-to-slot animation: the hidden slot is shown again and the carry state is
     * cleared.
     */
    override fun onMoveStopAnimatorEnd() {
        MusicUtil.playPolyReset()
        mAdapter!!.setInvisiblePosition(-1)
        onStopMoveView()
    }

    override fun onReadClueResult(exitClue: Boolean, clueNum: Int) {}
    /**
     * A piece picked from the puzzle rather than the list: the presenter gets its drawing, and -1
     * marks that there is no source slot.
     */
    override fun onClickIllegalPoint(
        clickX: Float,
        clickY: Float,
        offsetX: Float,
        offsetY: Float,
        sourcePosition: Int,
        svgBean: SvgBaseBean?
    ) {
        mPresenter!!.setDrawSvgBean(svgBean)
        itemMove(clickX, clickY, offsetX, offsetY, -1, sourcePosition)
    }

    override fun onAddIllegalPoint() {
        MusicUtil.playPolyReset()
    }

    /**
     * Cancelling the hints also removes their listeners, so no chained step runs after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelAnimation()
        mPresenter?.destroy()
    }

    /**
     * A move that touches position 0 scrolls back to the start, and both ends are rebound with
     * redraw.
     */
    override fun notifyItemMove(from: Int, to: Int) {
        mAdapter!!.notifyItemMoved(from, to)
        if (from == 0 || to == 0) {
            mRView!!.scrollToPosition(0)
        }
        mAdapter!!.notifyChangeViewHolder(mRView, from, true)
        mAdapter!!.notifyChangeViewHolder(mRView, to, true)
    }

    /**
     * An insert at the front scrolls to it, and the nearby holders are rebound without redraw.
     */
    override fun notifyItemInsert(changeIndex: Int, itemCount: Int) {
        mAdapter!!.notifyItemInserted(changeIndex)
        notifyDataSetChanged(itemCount, false)
        if (changeIndex == 0) {
            mRView!!.scrollToPosition(changeIndex)
        }
    }

    override fun notifyItemRemove(changeIndex: Int, itemCount: Int) {
        mAdapter!!.notifyItemRemoved(changeIndex)
        notifyDataSetChanged(itemCount, false)
    }

    override fun notifyDataSetChanged(points: MutableList<SvgBaseBean>?) {
        mRView!!.scrollToPosition(0)
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * 延时提示下一步
     */
    private fun showTipNext() {
        val courseNum = mCourseNumber
        mGameView.postDelayed(
            {
                if (!AssertUtil.activityDestroy(mContext)
                    && courseNum == mCourseNumber &&
                    findViewById<View>(R.id.tv_btn).visibility == View.VISIBLE
                ) {
                    findViewById<View>(R.id.rl_title).visibility = View.GONE
                    changeNextState(true)
                }
            },
            5000
        )
    }

    private fun changeNextState(isTip: Boolean) {
        val tvNext = findViewById<AppCompatTextView>(R.id.tv_btn)
        // The yellow background with white text marks the tip state, and white with black text is
        // the normal state.
        tvNext.setBackgroundResource(if (isTip) R.drawable.bt_next_y else R.drawable.bt_next_w)
        tvNext.setTextColor(if (isTip) Color.WHITE else Color.BLACK)
    }

    private fun showNext(isComplete: Boolean) {
        findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE
        // The finished state offers the start text, and the scale step's next button offers the
        // next-game text.
        findViewById<AppCompatTextView>(R.id.tv_btn).text =
            getString(if (isComplete) R.string.rota_course_start else R.string.next_game)
    }

    /**
     * 切换复杂图形集合
     */
    private fun changeRecycler(isShow: Boolean) {
        // The list is made visible before the animation so the exit slide can be seen, and its
        // final visibility is set only when the animation ends.
        val anim = AnimationUtils.loadAnimation(
            mContext,
            if (isShow) R.anim.enter_from_bottom else R.anim.exit_from_bottom
        )
        anim.duration = 500
        mRView!!.visibility = View.VISIBLE
        anim.interpolator = if (isShow) DecelerateInterpolator() else AccelerateInterpolator()
        anim.setAnimationListener(object : AnimationListenerImp {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                mRView!!.visibility = if (isShow) View.VISIBLE else View.GONE
            }
        })
        mRView!!.startAnimation(anim)
    }

    /**
     * 变换标题文案
     */
    private fun changeTitle(scaleNumber: Int) {
        // Step 2 hides the title text. The answer line reads the scale prompt for 0, the move
        // prompt for 1 and the great text for anything else.
        mCourseNumber = scaleNumber
        findViewById<View>(R.id.tv_title).visibility =
            if (scaleNumber == 2) View.GONE else View.VISIBLE
        changeTextTip(
            if (scaleNumber == 0) R.string.puz_course_sc_title else R.string.puz_course_mv_title,
            if (scaleNumber == 0) R.string.puz_course_sc_aw else if (scaleNumber == 1) R.string.puz_course_mv_aw else R.string.done_great
        )
    }

    private fun changeGreatState(isGreat: Boolean) {
        findViewById<View>(R.id.tv_title).visibility = if (isGreat) View.GONE else View.VISIBLE
        if (isGreat) {
            findViewById<AppCompatTextView>(R.id.tv_aw).text = getString(R.string.done_great)
        }
        // The great state uses a yellow card with white text; otherwise the card is white with
        // black text.
        findViewById<CardView>(R.id.cv_title).setCardBackgroundColor(if (isGreat) Color.parseColor(
            "#FFC800"
        ) else Color.WHITE)
        findViewById<AppCompatTextView>(R.id.tv_aw).setTextColor(if (isGreat) Color.WHITE else Color.BLACK)
    }

    /**
     * 重置动画
     */
    fun cancelAnimation() {
        // Listeners are removed before the animator is cancelled, because cancelling delivers an
        // end callback and the hint end listeners would otherwise start their next step.
        mLottieLeftView.removeAllAnimatorListeners()
        mLottieRightView.removeAllAnimatorListeners()
        if (::mValueAnimator.isInitialized) {
            mValueAnimator.removeAllListeners()
            mValueAnimator.removeAllUpdateListeners()
            mValueAnimator.cancel()
        }
        mLottieLeftView.visibility = View.GONE
        mLottieRightView.visibility = View.GONE
    }

    /**
     * 双指缩放引导动画
     */
    fun showScaleCourseAnimation() {
        // The compositions load on first use, and this method then re-enters itself. Each finger
        // starts 25 dp from the screen centre on opposite diagonals. While moving is locked, a
        // real synthetic two-finger down is also sent there. Only the right finger has a listener,
        // and its end starts the outward spread.
        cancelAnimation()
        if (mDefaultComposition == null || mClickComposition == null) {
            initComposition { showScaleCourseAnimation() }
        } else {
            mLottieLeftView.setComposition(mDefaultComposition!!)
            mLottieRightView.setComposition(mDefaultComposition!!)
            mLottieRightView.addAnimatorListener(object : AnimatorImp() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    val lX = ScreenUtils.screenWidth / 2f - ScreenUtils.dip2px(25f)
                    val lY =
                        ScreenUtils.screenHeight / 2f + ScreenUtils.dip2px(25f)
                    val rX = ScreenUtils.screenWidth / 2f + ScreenUtils.dip2px(25f)
                    val rY =
                        ScreenUtils.screenHeight / 2f - ScreenUtils.dip2px(25f)
                    if (!isCanMoveItem) {
                        mFakeEvent!!.doublePointDown(lX, lY, rX, rY)
                    }
                    setLeftLottieViewXY(lX, lY)
                    setRightLottieViewXY(rX, rY)
                    mLottieLeftView.visibility = View.VISIBLE
                    mLottieRightView.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    showValueAnimator(true, 0, CourseStartListener(this@PuzzleScaleActivity))
                }
            })
            mLottieLeftView.playAnimation()
            mLottieRightView.playAnimation()
        }
    }

    /**
     * 位移动画之后的第二次移动轨迹
     */
    fun showSecondMoveTrajectory() {
        // Needs at least three list items, because it reads slot 0 and the layout at position 0.
        if (mAdapter!!.itemCount < 3) { // 防御
            return
        }
        cancelAnimation()
        if (mDefaultComposition == null || mClickComposition == null) {
            initComposition { showSecondMoveTrajectory() }
        } else {
            // The finger starts on slot 0's piece centre. When its animation ends, it glides over
            // 1 s to the puzzle spot that the layout at position 0 belongs to; the animator
            // replaces mValueAnimator so cancelAnimation can stop it.
            val startX = getItemGCenterX(0)
            val startY = getItemGCenterY(0)
            mLottieLeftView.setComposition(mDefaultComposition!!)
            mLottieLeftView.addAnimatorListener(object : AnimatorImp() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    setLeftLottieViewXY(startX, startY)
                    mLottieLeftView.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    val fragmentCenter = mGameView.getFragmentCenter(
                        mPresenter!!.getLayoutBean(0)!!.position
                    )
                    val lXHolder = PropertyValuesHolder.ofFloat("l_x", startX, fragmentCenter[0])
                    val lYHolder = PropertyValuesHolder.ofFloat("l_y", startY, fragmentCenter[1])
                    mValueAnimator = ValueAnimator.ofPropertyValuesHolder(lYHolder, lXHolder).apply {
                        duration = 1000
                        interpolator = DecelerateInterpolator()
                        addUpdateListener { animation: ValueAnimator ->
                            val lX = animation.getAnimatedValue("l_x") as Float
                            val lY = animation.getAnimatedValue("l_y") as Float
                            setLeftLottieViewXY(lX, lY)
                        }
                        addListener(SecondMoveLottieListener(this@PuzzleScaleActivity))
                    }
                    mValueAnimator.start()
                }
            })
            mLottieLeftView.playAnimation()
        }
    }

    private fun onStartMoveView(
        startX: Float,
        startY: Float,
        offsetX: Float,
        offsetY: Float
    ) {
        // INVISIBLE rather than GONE keeps the view's size while the presenter prepares the
        // drawing; onDrawMoveLowPoly later makes it visible.
        mMoveLPV!!.visibility = View.INVISIBLE
        mPresenter!!.drawRecordPoint(startX, startY, offsetX, offsetY)
        mAdapter!!.setSelect(true)
        // Holders are rebound in selection mode with redraw, using the presenter's point count as
        // the bound.
        notifyDataSetChanged(mPresenter!!.pointSize, true)
    }

    private fun onStopMoveView() {
        // Ends the carry on both views and rebinds the nearby holders out of selection mode, using
        // the presenter's list size as the bound.
        isMoveItem = false
        mGameView.endMovePoint()
        mMoveLPV!!.visibility = View.GONE
        mAdapter!!.setSelect(false)
        notifyDataSetChanged(mPresenter!!.listSize, true)
    }

    /**
     * Plays the scripted move demo. Probing x 10 loads the slot size. The click finger then sits
     * on the chosen slot's piece and the carry starts there. Until moving is unlocked, the finger
     * follows the carried piece. After 1.2 s the slot is removed and the piece glides to the
     * fragment centre over 1 s, ending in onAutoMoveEnd.
     */
    fun courseAutoPosition(position: Int) {
        if (mDefaultComposition == null || mClickComposition == null) {
            initComposition { courseAutoPosition(position) }
        } else {
            // 读取列表项尺寸
            getChildLayoutPosition(10f)
            val startX = getItemGCenterX(position)
            val startY = getItemGCenterY(position)
            setLeftMoveLocation(startX, startY)
            itemMove(startX, startY, 0f, 0f, position, position)
            mMoveLPV!!.setOnTrajectoryListener { eventX: Float, eventY: Float ->
                if (!isCanMoveItem) {
                    setLeftMoveLocation(eventX, eventY)
                }
            }
            mGameView.postDelayed({
                if (AssertUtil.activityDestroy(mContext)) return@postDelayed
                mAdapter!!.setInvisiblePosition(-1)
                mPresenter!!.recordPosition = -1
                mPresenter!!.removeSvg(position)
                val fragmentCenter = mGameView.fragmentCenter
                mMoveLPV!!.autoMove(fragmentCenter[0], fragmentCenter[1], 1000)
            }, 1200)
        }
    }

    fun changeTextTip(title: Int, aw: Int) {
        findViewById<AppCompatTextView>(R.id.tv_title).text = getString(title)
        findViewById<AppCompatTextView>(R.id.tv_aw).text = getString(aw)
    }

    /**
     * In step 0 the next button starts the move step: the title shows, the button hides and turns
     * white, step 1 begins, the list slides in and moving is locked. After the game view shrinks,
     * the demo runs with slot 0 half a second later. In step 2 the button closes the screen, and
     * in step 1 it does nothing.
     */
    override fun onUnDoubleClickView(view: View?) {
        super.onUnDoubleClickView(view)
        when (view?.id) {
            R.id.tv_btn -> {
                MusicUtil.playOpen()
                when (mCourseNumber) {
                    0 -> {
                        //开始第二步，移动
                        findViewById<View>(R.id.rl_title).visibility = View.VISIBLE
                        findViewById<View>(R.id.tv_btn).visibility = View.GONE
                        changeNextState(false)
                        changeGreatState(false)
                        changeTitle(1)
                        changeRecycler(true)
                        isCanMoveItem = false
                        mGameView.shrinkMatrix {
                            mGameView.postDelayed({
                                if (AssertUtil.activityDestroy(mContext)) return@postDelayed
                                courseAutoPosition(0)
                            }, 500)
                        }
                    }
                    2 -> finish()
                }
            }
            // Both the back and break buttons close the screen.
            R.id.iv_back, R.id.iv_break -> {
                MusicUtil.playOpen()
                finish()
            }
        }
    }

    /**
     * 列表淡出动画
     */
    private fun startRecyclerViewAnimation(listener: Animation.AnimationListener?) {
        // The list fades to 30 percent over 160 ms, and fillAfter keeps it dimmed after the fade
        // ends.
        val alpha: Animation = AlphaAnimation(1f, 0.3f)
        alpha.interpolator = LinearInterpolator()
        alpha.duration = 160
        alpha.fillAfter = true
        val animationSet = AnimationSet(false)
        animationSet.addAnimation(alpha)
        if (listener != null) {
            animationSet.setAnimationListener(listener)
        }
        mRView!!.startAnimation(animationSet)
    }

    /**
     * From game the callback runs at once. Otherwise, after the next frame, both texts fade in
     * over 600 ms while the overlay waits 600 ms and then fades out over 1000 ms. The overlay is
     * hidden and the callback runs when that fade ends, about 1.6 s in all.
     */
    private fun openCourse(
        isFromGame: Boolean,
        animationEnd: () -> Unit
    ) {
        if (isFromGame) {
            animationEnd()
        } else {
            window.decorView.post {
                val alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
                alphaAnim.duration = 600
                val title = findViewById<View>(R.id.tv_anim_title)
                val aw = findViewById<View>(R.id.tv_anim_aw)
                title.visibility = View.VISIBLE
                aw.visibility = View.VISIBLE
                title.startAnimation(alphaAnim)
                aw.startAnimation(alphaAnim)
                val alphaEnd = AnimationUtils.loadAnimation(
                    mContext,
                    R.anim.alpha_exit_anim
                )
                alphaEnd.duration = 1000
                alphaEnd.fillAfter = true
                alphaEnd.interpolator = LinearInterpolator()
                alphaEnd.startOffset = 600
                val bg = findViewById<View>(R.id.fl_anim)
                alphaEnd.setAnimationListener(object : AnimationListenerImp {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        bg.visibility = View.GONE
                        animationEnd()
                    }
                })
                bg.startAnimation(alphaEnd)
            }
        }
    }

    /**
     * Reads the preview size from an item holder, and takes the slot width as the child width plus
     * the decoration space. Example: a 92 px child with 8 px spacing gives a 100 px slot.
     */
    private fun readAdapterItemViewValue(child: View?) {
        if (child != null) {
            val vh = mRView!!.getChildViewHolder(child)
            if (vh is FragmentPolyAdapter.ItemHolder) {
                mItemFpvWidth = vh.fragmentPolyView.width.toFloat()
                mItemFpvHeight = vh.fragmentPolyView.height.toFloat()
            }
            mItemWidth = (child.width + mSpaceDecoration!!.space).toFloat()
        }
    }

    /**
     * The click composition is set, at frame 1, only when it is not already shown, so repeated
     * calls while tracking a carried piece just move the finger.
     */
    private fun setLeftMoveLocation(centerX: Float, centerY: Float) {
        mLottieLeftView.cancelAnimation()
        if (mLottieLeftView.composition != mClickComposition) {
            mLottieLeftView.setComposition(mClickComposition!!)
            mLottieLeftView.frame = 1
        }
        setLeftLottieViewXY(centerX, centerY)
        mLottieLeftView.visibility = View.VISIBLE
    }

    /**
     * 设置左指位置
     * x,y为中心位置
     */
    private fun setLeftLottieViewXY(x: Float, y: Float) {
        mLottieLeftView.x = x - mLottieLeftView.width / 2f
        mLottieLeftView.y = y - mLottieLeftView.height / 2f
    }

    /**
     * 设置右指位置
     * x,y为中心位置
     */
    private fun setRightLottieViewXY(x: Float, y: Float) {
        mLottieRightView.x = x - mLottieRightView.width / 2f
        mLottieRightView.y = y - mLottieRightView.height / 2f
    }

    /**
     * Builds the two-finger hint animation. With isPositive the fingers spread from 25 to 120 dp
     * out along the diagonals; otherwise they close from 120 back to 25. Example: density 3 on
     * 1080x1920, the left finger moves x 465 to 180 and y 1035 to 1320.
     */
    fun showValueAnimator(
        isPositive: Boolean,
        startDelay: Long,
        listener: Animator.AnimatorListener
    ) {
        val lYHolder =
            PropertyValuesHolder.ofFloat(
                "l_y",
                ScreenUtils.screenHeight / 2f +
                        ScreenUtils.dip2px(if (isPositive) 25f else 120f),
                ScreenUtils.screenHeight / 2f + ScreenUtils.dip2px(if (isPositive) 120f else 25f)
            )
        val lXHolder =
            PropertyValuesHolder.ofFloat(
                "l_x",
                ScreenUtils.screenWidth / 2f -
                        ScreenUtils.dip2px(if (isPositive) 25f else 120f),
                ScreenUtils.screenWidth / 2f - ScreenUtils.dip2px(if (isPositive) 120f else 25f)
            )
        val rYHolder =
            PropertyValuesHolder.ofFloat(
                "r_y",
                ScreenUtils.screenHeight / 2f -
                        ScreenUtils.dip2px(if (isPositive) 25f else 120f),
                ScreenUtils.screenHeight / 2f - ScreenUtils.dip2px(if (isPositive) 120f else 25f)
            )
        val rXHolder =
            PropertyValuesHolder.ofFloat(
                "r_x",
                ScreenUtils.screenWidth / 2f +
                        ScreenUtils.dip2px(if (isPositive) 25f else 120f),
                ScreenUtils.screenWidth / 2f + ScreenUtils.dip2px(if (isPositive) 120f else 25f)
            )
        // While moving is locked, four more holders move the synthetic touch points only between
        // 25 and 35 dp, so the real zoom stays small while the drawn fingers travel further.
        mValueAnimator = if (!isCanMoveItem) {
            val doubleEvent =
                arrayOf(
                    PropertyValuesHolder.ofFloat(
                        "l_y_e",
                        ScreenUtils.screenHeight / 2f +
                                ScreenUtils.dip2px(if (isPositive) 25f else 35f),
                        ScreenUtils.screenHeight / 2f + ScreenUtils.dip2px(if (isPositive) 35f else 25f)
                    ),
                    PropertyValuesHolder.ofFloat(
                        "l_x_e",
                        ScreenUtils.screenWidth / 2f -
                                ScreenUtils.dip2px(if (isPositive) 25f else 35f),
                        ScreenUtils.screenWidth / 2f - ScreenUtils.dip2px(if (isPositive) 35f else 25f)
                    ),
                    PropertyValuesHolder.ofFloat(
                        "r_y_e",
                        ScreenUtils.screenHeight / 2f -
                                ScreenUtils.dip2px(if (isPositive) 25f else 35f),
                        ScreenUtils.screenHeight / 2f - ScreenUtils.dip2px(if (isPositive) 35f else 25f)
                    ),
                    PropertyValuesHolder.ofFloat(
                        "r_x_e",
                        ScreenUtils.screenWidth / 2f +
                                ScreenUtils.dip2px(if (isPositive) 25f else 35f),
                        ScreenUtils.screenWidth / 2f + ScreenUtils.dip2px(if (isPositive) 35f else 25f)
                    )
                )
            ValueAnimator.ofPropertyValuesHolder(
                lYHolder,
                lXHolder,
                rYHolder,
                rXHolder,
                *doubleEvent
            )
        } else {
            ValueAnimator.ofPropertyValuesHolder(lYHolder, lXHolder, rYHolder, rXHolder)
        }
        mValueAnimator.startDelay = startDelay
        mValueAnimator.duration = 1000
        mValueAnimator.interpolator = DecelerateInterpolator()
        // Each frame sends the synthetic two-finger move first, when moving is locked, then places
        // both fingers and keeps them visible.
        mValueAnimator.addUpdateListener { animation: ValueAnimator ->
            if (!isCanMoveItem) {
                val lXe = animation.getAnimatedValue("l_x_e") as Float
                val lYe = animation.getAnimatedValue("l_y_e") as Float
                val rXe = animation.getAnimatedValue("r_x_e") as Float
                val rYe = animation.getAnimatedValue("r_y_e") as Float
                mFakeEvent!!.doublePointMove(lXe, lYe, rXe, rYe)
            }
            var x = animation.getAnimatedValue("l_x") as Float
            var y = animation.getAnimatedValue("l_y") as Float
            setLeftLottieViewXY(x, y)
            x = animation.getAnimatedValue("r_x") as Float
            y = animation.getAnimatedValue("r_y") as Float
            setRightLottieViewXY(x, y)
            mLottieLeftView.visibility = View.VISIBLE
            mLottieRightView.visibility = View.VISIBLE
        }
        // The caller's listener is attached last, and it decides what runs when the hint ends.
        mValueAnimator.addListener(listener)
        mValueAnimator.start()
    }

    companion object {
        /**
         * Values for the "from" extra that onInitView and onScaleChange compare against.
         */
        private const val START_FROM_GAME = "game"
        private const val START_FROM_MOVE = "move"
        private const val START_FROM_SCALE = "scale"
        private const val INTENT_KEY_FROM = "from"

        /**
         * Each start method opens this screen with its own "from" value.
         */
        fun startGame(context: Context) {
            val intent = Intent(context, PuzzleScaleActivity::class.java)
            intent.putExtra(INTENT_KEY_FROM, START_FROM_GAME)
            safeStartActivity(context, intent)
        }

        fun startMove(context: Context) {
            val intent = Intent(context, PuzzleScaleActivity::class.java)
            intent.putExtra(INTENT_KEY_FROM, START_FROM_MOVE)
            safeStartActivity(context, intent)
        }

        fun startScale(context: Context) {
            val intent = Intent(context, PuzzleScaleActivity::class.java)
            intent.putExtra(INTENT_KEY_FROM, START_FROM_SCALE)
            safeStartActivity(context, intent)
        }

        @JvmStatic
        fun safeStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            context.startActivity(intent);
        }
    }
}
