/*
 * Shows an image over a dimmed, click-blocking layer inside a root ViewGroup and plays an
 * animation built from src and dest int arrays. Callers use with(src, dest), which stores a new
 * AttributeBean as the current config. The bean's setters chain, and setImagePath hands back an
 * AnimationControl whose start() runs startProcessAnimation. That step adds or reuses the
 * background and image views, then loads the image. Once loading ends, it starts an AnimationSet,
 * and the set's end may schedule close(). close() hides both views and posts their removal. The
 * current bean (mAttributeBean) and the single image-load listener are shared across runs.
 */
package com.ixtafen.color.crystal.tinting.game.ui.anim

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.zaldelia.utils.GlideUtil

class ImgProcessAnimation(
    private val mContext: Context,
    private val mRootView: ViewGroup) {

    /**
     * Returned by AttributeBean.setImagePath, so imagePath is set before start() can run.
     * Background color and auto-close are still read later from the owner's current bean, which
     * may be a newer one from a later with() call.
     */
    class AnimationControl(
        private val mSrc: IntArray,
        private val mDest: IntArray,
        private val mImgProcessAnimation: ImgProcessAnimation,
        private val attributeBean: AttributeBean) {

        fun start() {
            val width = attributeBean.width
            val height = attributeBean.height
            val imagePath = attributeBean.imagePath!!
            // After close() the owner's bean is null, so this bean is installed again; otherwise
            // the existing bean is kept.
            if (mImgProcessAnimation.mAttributeBean == null) mImgProcessAnimation.mAttributeBean = attributeBean
            mImgProcessAnimation.startProcessAnimation(
                width, height, imagePath, mSrc, mDest,
                attributeBean.duration, attributeBean.startDelay, attributeBean.delayClose,
                attributeBean.concatAnimation,
                attributeBean.funImageErr,
                attributeBean.funLoadEnd,
                attributeBean.funAnimationEnd
            )
        }
    }

    /**
     * Fills the root behind the image; its empty click listener consumes taps so views beneath do
     * not receive them.
     */
    private val mBgView = View(mContext).apply{
        setOnClickListener {
            //拦截点击事件
        }
    }

    private val mAnimationView = AppCompatImageView(mContext).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }
    private val mLoadImgListener = OnLoadImageListener()
    /**
     * Both runnables are fields so startProcessAnimation can cancel their pending posts through
     * removeCallbacks.
     */
    private val mCloseRunnable = Runnable { close() }
    private val mRemoveViews = Runnable {
        mRootView.removeView(mBgView)
        mRootView.removeView(mAnimationView)
    }

    /**
     * An Int is treated as a resource id, set synchronously, and loadEnd fires at once. A String
     * loads asynchronously through Glide with the shared listener. Any other type is ignored and
     * neither callback runs.
     */
    private fun loadImage(path: Any, loadErr: () -> Unit, loadEnd: () -> Unit) {
        //如果是资源id
        if (path is Int) {
            mAnimationView.setImageResource(path.toInt())
            loadEnd()
        } else if (path is String) {
            //如果是String
            val options = RequestOptions()
                .priority(Priority.HIGH)
                .run {
                    fitCenter()
                }
                .diskCacheStrategy(DiskCacheStrategy.NONE)

            // The one listener instance is overwritten on each load, so only the most recent
            // load's callbacks fire.
            mLoadImgListener.setFunLoadEnd(loadEnd)
            mLoadImgListener.setFunLoadErr(loadErr)
            GlideUtil.load(mContext, path, mAnimationView, options, mLoadImgListener)
        }
    }

    /**
     * The background is added only once, with its color from the current bean, which must be
     * non-null here. The image view is re-added at the end of the child list when its laid-out
     * size differs from the requested size.
     */
    private fun setImagePath(viewWidth: Int, viewHeight: Int, path: Any, loadErr: () -> Unit, loadEnd: () -> Unit) {
        //背景view
        if (mRootView.indexOfChild(mBgView) == -1) {
            // -1 is MATCH_PARENT for both width and height.
            val bgParams = ViewGroup.LayoutParams(-1, -1)
            // Index childCount appends the view, so it draws above existing children.
            mRootView.addView(mBgView, mRootView.childCount, bgParams)
            mBgView.setBackgroundColor(mAttributeBean!!.bgColor)
        }

        //添加图片View
        val params = ViewGroup.LayoutParams(viewWidth, viewHeight)
        if(mRootView.indexOfChild(mAnimationView) == -1) {
            mRootView.addView(mAnimationView, mRootView.childCount, params)
        } else {
            if(mAnimationView.width != viewWidth || mAnimationView.height != viewHeight) {
                mRootView.removeView(mAnimationView)
                mRootView.addView(mAnimationView, mRootView.childCount, params)
            }
        }
        // Drops any earlier animation, including one held at its final frame by fillAfter, so the
        // new set starts from the view's plain state.
        mAnimationView.clearAnimation()

        //显示图层
        mBgView.visibility = View.VISIBLE
        mAnimationView.visibility = View.VISIBLE

        loadImage(path, loadErr, loadEnd)
    }

    /**
     * Returns without doing anything while an earlier animation is still running. Otherwise it
     * cancels any pending close or view removal, so a restart shortly after the previous run does
     * not tear down the new one.
     */
    private fun startProcessAnimation(
        width: Int, height: Int,
        path: Any, src: IntArray, dest: IntArray, duration: Long, startDelay: Long,
        closeDelay: Long, concatAnimation: Animation?,
        imageErr: () -> Unit, loadEnd: () -> Unit, animationEnd: () -> Unit) {

        val animation = mAnimationView.animation

        if(animation != null && !animation.hasEnded()) {
            return
        }
        mRootView.removeCallbacks(mCloseRunnable)
        mRootView.removeCallbacks(mRemoveViews)
        setImagePath(width, height, path, imageErr) {
            val rect = intArrayOf(0, 0, width, height)
            val processAnimation = ViewAnimationUtils.getViewProcessAnimation(rect, src, dest).apply {
                interpolator = DecelerateInterpolator()
            }
            // AnimationSet(false) lets each child keep its own interpolator. The set's duration
            // and startOffset are applied to its children, and fillAfter keeps the last frame.
            val animationSet = AnimationSet(false).apply {
                fillAfter = true
                this.duration = duration
                this.startOffset = startDelay
            }

            animationSet.setAnimationListener(object: AnimationListenerImp {
                override fun onAnimationStart(animation: Animation?) {
                    // The view was set transparent before starting; opacity returns about one
                    // frame (16 ms) later, which hides the first frame.
                    mRootView.postDelayed({
                        mAnimationView.alpha = 1f
                    }, 16)
                    loadEnd()
                }

                override fun onAnimationEnd(animation: Animation?) {
                    animationEnd()
                    //本地自动关闭
                    val bean = mAttributeBean
                    // A positive closeDelay closes even when auto-close is off. For example,
                    // setAutoClose(false) with delay 0 stays open, while setDelayClose(300) closes
                    // after 300 ms either way.
                    if (bean == null || bean.isAutoClose || closeDelay > 0) {
                        mRootView.postDelayed(mCloseRunnable, closeDelay)
                    }
                }

            })
            // The concat animation is added before the process animation.
            if(concatAnimation != null) {
                animationSet.addAnimation(concatAnimation)
            }
            animationSet.addAnimation(processAnimation)

            mAnimationView.alpha = 0f
            mAnimationView.startAnimation(animationSet)
        }
    }

    /**
     * The current configuration; with() sets it and close() clears it.
     */
    private var mAttributeBean: AttributeBean? = null

    /**
     * Hiding is immediate, but removal is posted so a following start can cancel it.
     */
    fun close() {
        mAttributeBean = null
        mRootView.post(mRemoveViews)

        mAnimationView.visibility = View.GONE
        mBgView.visibility = View.GONE
    }

    /**
     * Checks only whether the view is attached, so it stays true after close() until the posted
     * removal runs.
     */
    fun isShowing(): Boolean {
        return (mRootView.indexOfChild(mAnimationView) != -1)
    }

    /**
     * Replaces the image without animating. For a String, it also resets the shared listener's
     * callbacks to no-ops.
     */
    fun reLoadImg(any: Any) {
        loadImage(any, {}, {})
    }

    /**
     * Each call replaces any previous configuration.
     */
    fun with(src: IntArray, dest: IntArray): AttributeBean {
        mAttributeBean = AttributeBean(src, dest, this)
        return mAttributeBean!!
    }

    class OnLoadImageListener: RequestListener<Bitmap> {
        private var mFunLoadErr: (() -> Unit)? = null
        private var mFunLoadEnd: (() -> Unit)? = null

        /**
         * Returning false in both callbacks lets Glide go on with its normal target handling.
         */
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            mFunLoadErr?.invoke()
            return false
        }

        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            mFunLoadEnd?.invoke()
            return false
        }

        fun setFunLoadEnd(funLoadEnd: () -> Unit) {
            this.mFunLoadEnd = funLoadEnd
        }

        fun setFunLoadErr(funLoadErr: () -> Unit) {
            this.mFunLoadErr = funLoadErr
        }
    }

    /**
     * Defaults are 350×350, 320 ms, no delays, a white background and auto-close on.
     */
    class AttributeBean(src: IntArray, dest: IntArray, imgProcessAnimation: ImgProcessAnimation) {

        private val mAnimationControl = AnimationControl(src, dest, imgProcessAnimation, this)
        private var mWidth = 350
        private var mHeight = 350
        private var mImagePath: Any? = null
        private var mDuration = 320L
        private var mStartDelay: Long = 0
        private var mDelayClose: Long = 0
        private var mAnimation: Animation? = null
        private var mFunImageErr: (() -> Unit)? = null
        private var mFunLoadEnd: (() -> Unit)? = null
        private var mFunAnimationEnd: (() -> Unit)? = null
        private var mBgColor = Color.WHITE
        var isAutoClose = true
            private set

        fun setSize(width: Int, height: Int): AttributeBean {
            this.mWidth = width
            this.mHeight = height
            return this
        }

        fun setImagePath(imagePath: Any): AnimationControl {
            this.mImagePath = imagePath
            return mAnimationControl
        }

        fun setDelayClose(delay: Long): AttributeBean {
            this.mDelayClose = delay
            return this
        }

        fun setConcatAnimation(animation: Animation): AttributeBean {
            this.mAnimation = animation
            return this
        }

        fun setBgColor(color: Int): AttributeBean {
            this.mBgColor = color
            return this
        }

        fun setDuration(duration: Long): AttributeBean {
            this.mDuration = duration
            return this
        }

        fun setAutoClose(auto: Boolean): AttributeBean {
            this.isAutoClose = auto
            return this
        }

        fun setStartDelay(delay: Long): AttributeBean {
            this.mStartDelay = delay
            return this
        }

        /**
         * 图片失败回调
         */
        fun setFunImageErr(funImageErr: () -> Unit): AttributeBean {
            this.mFunImageErr = funImageErr
            return this
        }

        /**
         * 图片加载结束回调，开始动画之前
         */
        fun setFunImageLoadEnd(funLoadEnd: () -> Unit): AttributeBean {
            this.mFunLoadEnd = funLoadEnd
            return this
        }

        /**
         * 动画结束回调
         */
        fun setFunAnimationEnd(funAnimationEnd: () -> Unit): AttributeBean {
            this.mFunAnimationEnd = funAnimationEnd
            return this
        }

        val bgColor: Int
            get() = mBgColor

        val duration: Long
            get() = mDuration

        val width: Int
            get() = mWidth

        val height: Int
            get() = mHeight

        val imagePath: Any?
            get() = mImagePath

        val delayClose: Long
            get() = mDelayClose

        val concatAnimation: Animation?
            get() = mAnimation

        val startDelay: Long
            get() = mStartDelay

        /**
         * Callbacks that were never set become no-op lambdas, so callers can invoke them without
         * null checks.
         */
        val funImageErr: () -> Unit
            get() = mFunImageErr ?: {}

        val funLoadEnd: () -> Unit
            get() = mFunLoadEnd ?: {}

        val funAnimationEnd: () -> Unit
            get() = mFunAnimationEnd ?: {}

    }
}
