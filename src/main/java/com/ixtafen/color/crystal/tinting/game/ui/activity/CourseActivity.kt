/*
 * Shows a menu of three course cards that slide in from the right, with staggered delays, the
 * first time the screen resumes. Tapping a card plays a sound and reads the location of that
 * card's left image through ViewUtil.getViewInfo. It passes that location to openCourse, which
 * runs ImgProcessAnimation from there with the same drawable. The matching course screen starts
 * from the end callback. AnimationEndCallback carries that start call into setFunAnimationEnd, and
 * the close button finishes the activity.
 */
package com.ixtafen.color.crystal.tinting.game.ui.activity

import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import com.ixtafen.color.crystal.tinting.R
import com.ixtafen.color.crystal.tinting.base.activity.EWBaseActivity
import com.ixtafen.color.crystal.tinting.game.ui.anim.ImgProcessAnimation
import com.ixtafen.color.crystal.tinting.game.utils.ViewUtil
import com.ixtafen.color.crystal.tinting.utils.MusicUtil
import com.zaldelia.utils.GlideUtil
import com.zaldelia.utils.ViewAnimatorUtil
import com.zaldelia.utils.WindowUtil

class CourseActivity : EWBaseActivity() {

    /**
     * Created on first use, so findViewById(R.id.rl_root) runs only after the layout is set. The
     * same instance is then reused for every card tap.
     */
    private val mImgProcessAnimation: ImgProcessAnimation by lazy {
        ImgProcessAnimation(mContext, findViewById(R.id.rl_root))
    }
    /**
     * Cleared on the first onResume, so coming back from a course screen does not replay the entry
     * slide.
     */
    private var isShowAnimation = true

    /**
     * Returns zero for both entries of the id pair, as getOpenAnimId does.
     */
    override fun getFinishAnimId(): IntArray {
        return intArrayOf(0, 0)
    }

    override fun getOpenAnimId(): IntArray {
        return intArrayOf(0, 0)
    }

    override fun getLayoutId(): Int {
        // fixWindow is called for its effect on the window before the layout id is returned, and
        // run drops its result.
        return WindowUtil.fixWindow(window, 0, true).run { R.layout.activity_course }
    }

    override fun onInitView() {
        super.onInitView()
        WindowUtil.fixPageMenuHeight(findViewById(R.id.ll_top))
    }

    override fun onInitListener() {
        addClickListener(R.id.course_close, R.id.cv_puz_move, R.id.cv_rota_course, R.id.cv_puz_scale)

        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.cv_puz_move), 0.97f)
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.cv_rota_course), 0.97f)
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.cv_puz_scale), 0.97f)

        GlideUtil.load(mContext, R.drawable.zoom, findViewById<ImageView>(R.id.iv_scale_left))
        GlideUtil.load(mContext, R.drawable.course_number, findViewById<ImageView>(R.id.iv_move_left))
        GlideUtil.load(mContext, R.drawable.rotate, findViewById<ImageView>(R.id.iv_rota_left))
    }

    override fun onResume() {
        super.onResume()
        if (isShowAnimation) {
            isShowAnimation = false
            showAnimation()
        }
    }

    /**
     * Each card gets its own Animation from the same resource, 500 ms long, with start offsets of
     * 0, 100 and 200 ms. The scale card therefore runs 0 to 500 ms, move 100 to 600 ms and rotate
     * 200 to 700 ms.
     */
    private fun showAnimation() {
        val animationMain = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_right)
        animationMain.interpolator = DecelerateInterpolator()
        animationMain.duration = 500
        findViewById<View>(R.id.cv_puz_scale).startAnimation(animationMain)

        val animationMove = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_right)
        animationMove.interpolator = DecelerateInterpolator()
        animationMove.duration = 500
        animationMove.startOffset = 100
        findViewById<View>(R.id.cv_puz_move).startAnimation(animationMove)

        val animationOffsets = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_right)
        animationOffsets.interpolator = DecelerateInterpolator()
        animationOffsets.duration = 500
        animationOffsets.startOffset = 200
        findViewById<View>(R.id.cv_rota_course).startAnimation(animationOffsets)
    }

    /**
     * prePath is Any so a drawable resource id can be passed, as all three callers do.
     * outImageLocation is the array from ViewUtil.getViewInfo for the tapped image.
     */
    private fun openCourse(
        prePath: Any,
        outImageLocation: IntArray,
        animationEnd: () -> Unit
    ) {
        val mCourseImg = ViewUtil.courseImageView
        // Configured with a 500 ms duration, a 500 ms close delay and auto close, and animationEnd
        // runs through AnimationEndCallback.
        mImgProcessAnimation
            .with(
                outImageLocation,
                mCourseImg)
            .setDuration(500)
            .setDelayClose(500)
            .setAutoClose(true)
            .setFunAnimationEnd(AnimationEndCallback(animationEnd))
            .setImagePath(prePath)
            .start()
    }

    override fun onUnDoubleClickView(view: View?) {
        super.onUnDoubleClickView(view)
        // The sound plays for every click before the branch, including the close button.
        MusicUtil.playOpen()
        when(view?.id) {
            R.id.course_close -> finish()
            R.id.cv_puz_scale -> {
                // The location is taken from the small image on the card, so the animation starts
                // from that image with the same zoom drawable.
                val viewInfo = ViewUtil.getViewInfo(findViewById<View>(R.id.iv_scale_left))
                openCourse(R.drawable.zoom, viewInfo) {
                    PuzzleScaleActivity.startScale(mContext)
                }
            }
            R.id.cv_puz_move -> {
                val viewInfo = ViewUtil.getViewInfo(findViewById<View>(R.id.iv_move_left))
                openCourse(R.drawable.course_number, viewInfo) {
                    PuzzleScaleActivity.startMove(mContext)
                }
            }
            R.id.cv_rota_course -> {
                val viewInfo = ViewUtil.getViewInfo(findViewById<View>(R.id.iv_rota_left))
                openCourse(R.drawable.rotate, viewInfo) {
                    RotaCourseActivity.startFromMenu(mContext)
                }
            }
        }
    }
}
