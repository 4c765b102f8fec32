/*
 * Shows a grid of level entries, section title rows and native ad rows, picking one holder type
 * per entry's type. Each row's lock state comes from comparing its needLockCount with
 * mPlayedCount, which callers set through setPlayedCount; that count drives the background image,
 * click handling, number label and whether a title row is visible. Clicks on unlocked levels and
 * on ads go to OnClickItemListener with the bound position. After a level is finished,
 * upHolderImage plays a completion animation on the visible holder in place, or rebinds the row
 * when it can't.
 */
package com.ixtafen.color.crystal.tinting.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.color.crystal.tinting.R
import com.ixtafen.color.crystal.tinting.database.obj.RotaInfoBean
import com.ixtafen.color.crystal.tinting.fragment.RotaListFragment
import com.ixtafen.color.crystal.tinting.game.ui.anim.AnimationListenerImp
import com.ixtafen.color.crystal.tinting.game.ui.view.NativeAdImageView
import com.ixtafen.color.crystal.tinting.game.utils.ViewUtil
import com.ixtafen.color.crystal.tinting.model.RotaListBean
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil
import com.ixtafen.nativead.NativeAd
import com.zaldelia.utils.GlideUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ViewAnimatorUtil
import java.util.Locale

/**
 * mHomeList is read by position on every call and is not copied here, so changes to it need a
 * matching notify call from the caller.
 */
class RotaAdapter(
    val mContext: Context, private val mHomeList: List<RotaListBean>,
    private val mListener: OnClickItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnClickItemListener {
        fun onClickItem(position: Int)
    }

    /**
     * A row is locked while its needLockCount is greater than this value; for example
     * needLockCount 5 with mPlayedCount 3 is locked, and 3 or less is unlocked.
     */
    private var mPlayedCount = 0

    companion object {
        private const val HOLDER_TYPE_DEFAULT = 1
        private const val HOLDER_TYPE_TITLE = 2
        private const val HOLDER_TYPE_AD = 3
    }

    /**
     * Only stores the count and does not notify, so rows already bound keep their old lock state
     * until they are rebound.
     */
    fun setPlayedCount(playedCount: Int) {
        mPlayedCount = playedCount
    }

    fun getPlayedCount(): Int {
        return mPlayedCount
    }

    /**
     * AnimationSet(false) lets each child keep its own interpolator, and the duration set on the
     * set is applied to both the 1.2-to-1 center scale and the alpha_enter_anim fade.
     */
    private fun getImageAnimation(duration: Long, animationListener: AnimationListenerImp): Animation {
        val set = AnimationSet(false).apply {
            val scaleAnim = ScaleAnimation(1.2f, 1f, 1.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            this.duration = duration
            addAnimation(scaleAnim)
            addAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim))
            setAnimationListener(animationListener)
        }
        return set
    }

    /**
     * Runs three tracks at once that each total 600 ms: the number fades out in 300 ms and is then
     * hidden, the background fades out in 300 ms, switches to the complete drawable and fades back
     * in over 300 ms, and the preview image scales down from 1.2 and fades in over the full 600
     * ms.
     */
    private fun imageAnimation(baseHolder: DefaultViewHolder, imagePath: String) {
        //文字隐藏
        val textFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
        textFadeOut.duration = 600L / 2
        textFadeOut.setAnimationListener(object : AnimationListenerImp {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                baseHolder.tvPosition.visibility = View.GONE
            }
        })
        baseHolder.tvPosition.startAnimation(textFadeOut)

        //背景切换
        val backgroundFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
        backgroundFadeOut.duration = 600L / 2
        backgroundFadeOut.setAnimationListener(object : AnimationListenerImp {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                baseHolder.ivBackground.setImageResource(R.drawable.complete)
                val backgroundFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
                backgroundFadeIn.duration = 600L / 2
                baseHolder.ivBackground.startAnimation(backgroundFadeIn)
            }
        })
        baseHolder.ivBackground.startAnimation(backgroundFadeOut)

        //大小缩放+显示
        GlideUtil.load(mContext, imagePath, baseHolder.ivImage)
        val scaleAnimation = getImageAnimation(600L, object : AnimationListenerImp {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                baseHolder.ivImage.alpha = 1f
            }
        })
        baseHolder.ivImage.startAnimation(scaleAnimation)
    }

    override fun getItemCount(): Int {
        return mHomeList.size
    }

    /**
     * Any entry type other than TYPE_ROTA or TYPE_TITLE becomes an ad row, and binding then casts
     * its obj to NativeAd.
     */
    override fun getItemViewType(position: Int): Int {
        val rotaListBean = mHomeList[position]
        return when (rotaListBean.type) {
            RotaListBean.TYPE_ROTA -> HOLDER_TYPE_DEFAULT
            RotaListBean.TYPE_TITLE -> HOLDER_TYPE_TITLE
            else -> HOLDER_TYPE_AD
        }
    }

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        val rotaListBean = mHomeList[position]
        if (baseHolder is DefaultViewHolder) {
            // Level rows must carry a RotaInfoBean in obj, otherwise this cast throws.
            val rotaInfoBean: RotaInfoBean = rotaListBean.obj as RotaInfoBean
            // Free levels, unlocked levels and subscribers get no badge
            val value: Boolean = GameConfigUtil.IS_SUBSCRIBE.value()
            if (rotaInfoBean.type == 0 || rotaInfoBean.state == 1 || value) {
                baseHolder.ivFreeType.visibility = View.GONE
            } else {
                baseHolder.ivFreeType.visibility = View.VISIBLE
                // Type 1 shows the ads badge and any other nonzero type shows the subscribe badge.
                baseHolder.ivFreeType.setImageResource(
                    if (rotaInfoBean.type == 1)
                        R.drawable.ads_list
                    else
                        R.drawable.subscribe_list
                )
            }
            baseHolder.apply {
                // The number shows only on unlocked levels not yet played; needLockCount 3 with
                // mPlayedCount 3 counts as unlocked.
                tvPosition.visibility =
                    if (rotaListBean.needLockCount <= mPlayedCount && !rotaInfoBean.isPlay)
                        View.VISIBLE
                    else View.GONE
                tvPosition.text = rotaInfoBean.position.toString()
                // The lock check comes first, so a played level that is still locked shows the
                // locking image rather than complete.
                ivBackground.setImageResource(
                    if (rotaListBean.needLockCount > mPlayedCount)
                        R.drawable.locking
                    else if (rotaInfoBean.isPlay)
                        R.drawable.complete
                    else R.drawable.level
                )
            }

            // The listener is set or cleared on every bind because holders are recycled; without
            // clearing, a locked row could keep the click handler of an unlocked row it showed
            // before.
            if (rotaListBean.needLockCount > mPlayedCount) {
                baseHolder.itemView.setOnClickListener(null)
            } else {
                baseHolder.itemView.setOnClickListener {
                    mListener.onClickItem(position)
                }
            }

            // Only played levels with a non-empty preview path load that image; every other level
            // row takes the else branch.
            if (rotaInfoBean.isPlay && !TextUtils.isEmpty(rotaInfoBean.preImgPath)) {
                val preImgPath = rotaInfoBean.preImgPath!!
                GlideUtil.load(mContext, preImgPath, baseHolder.ivImage, R.anim.alpha_img_anim)
            } else {
                GlideUtil.load(mContext, 0, baseHolder.ivImage)
            }

        } else if (baseHolder is TitleViewHolder) {
            // A title row is visible only while its group is still locked, and the tip shows how
            // many more levels must be played: needLockCount 10 with mPlayedCount 7 formats 3, and
            // at 7 reaching 10 the row becomes GONE.
            baseHolder.itemView.visibility =
                if (rotaListBean.needLockCount > mPlayedCount) View.VISIBLE else View.GONE
            val format = String.format(
                Locale.getDefault(),
                mContext.getString(R.string.lock_group_tip),
                rotaListBean.needLockCount - mPlayedCount
            )
            baseHolder.tvTip.text = format
        } else if (baseHolder is AdViewHolder) {
            // Ad rows are always clickable, with no lock check.
            baseHolder.itemView.setOnClickListener {
                mListener.onClickItem(position)
            }
            val nativeAd = rotaListBean.obj as NativeAd
            GlideUtil.load(mContext, nativeAd.imageUrl, baseHolder.adImage, R.anim.alpha_img_anim)
        }
    }

    /**
     * Every view type other than default or title creates an ad holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var baseHolder: RecyclerView.ViewHolder
        baseHolder = when (viewType) {
            HOLDER_TYPE_DEFAULT -> {
                DefaultViewHolder(parent)
            }
            HOLDER_TYPE_TITLE -> TitleViewHolder(parent)
            else -> AdViewHolder(parent)
        }
        return baseHolder
    }

    inner class DefaultViewHolder(viewGroup: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_rota_default, viewGroup, false)
        ) {

        val ivBackground: ImageView = itemView.findViewById(R.id.iv_bg)
        val tvPosition: AppCompatTextView = itemView.findViewById(R.id.tv_pos)
        val ivImage: ImageView = itemView.findViewById(R.id.iv_image)
        val ivFreeType: ImageView = itemView.findViewById(R.id.iv_free_type)

        /**
         * Column width is (screen width - 12dp per column - SPACING * 2) / SPAN_COUNT; the item
         * adds 12dp to that for width and 16dp for height. If SPAN_COUNT were 3, SPACING 30 and
         * 12dp 36 px, a 1080 px screen gives (1080 - 108 - 60) / 3 = 304, so 340 by 352 px.
         */
        init {
            ViewAnimatorUtil.setOnClickScaleAnimator(itemView, 0.95f)
            val dip2px = ScreenUtils.dip2px(12f)
            val span = dip2px * RotaListFragment.SPAN_COUNT
            val screenWidth = (ScreenUtils.getScreenWidth() - span - RotaListFragment.SPACING * 2) / RotaListFragment.SPAN_COUNT
            val layoutParams = itemView.layoutParams
            layoutParams.width = (ScreenUtils.dip2px(12f) + screenWidth).toInt()
            layoutParams.height = (screenWidth + ScreenUtils.dip2px(16f)).toInt()
            itemView.layoutParams = layoutParams
        }
    }

    private inner class TitleViewHolder(viewGroup: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_rota_title, viewGroup, false)
        ) {
        val tvTip: AppCompatTextView = itemView.findViewById(R.id.tv_tip)
    }

    private inner class AdViewHolder(viewGroup: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_rota_ad, viewGroup, false)
        ) {
        val adImage: NativeAdImageView = itemView.findViewById(R.id.native_ad_image)

        /**
         * Uses the same size as a level cell, so an ad fills one grid slot the same way.
         */
        init {
            val dip2px = ScreenUtils.dip2px(12f)
            val span = dip2px * RotaListFragment.SPAN_COUNT
            val screenWidth = (ScreenUtils.getScreenWidth() - span - RotaListFragment.SPACING * 2) / RotaListFragment.SPAN_COUNT
            val layoutParams = itemView.layoutParams
            layoutParams.width = (ScreenUtils.dip2px(12f) + screenWidth).toInt()
            layoutParams.height = (screenWidth + ScreenUtils.dip2px(16f)).toInt()
            itemView.layoutParams = layoutParams
        }
    }

    /**
     * Returns null when the holder at that layout position isn't laid out or isn't a level row.
     */
    fun getPositionHolderImageInfo(recyclerView: RecyclerView, position: Int): IntArray? {
        val holder = recyclerView.findViewHolderForLayoutPosition(position)
        if (holder is DefaultViewHolder) {
            return ViewUtil.getViewInfo(holder.ivBackground)
        }
        return null
    }

    /**
     * layoutPos finds the on-screen holder while listPos picks the data; the cast to RotaInfoBean
     * runs before the holder check, so listPos must point at a level row. The animation only
     * changes views; later binds show the complete state only if isPlay is already set in the
     * data.
     */
    fun upHolderImage(rv: RecyclerView, layoutPos: Int, listPos: Int) {
        if (itemCount > listPos) {
            val holder = rv.findViewHolderForLayoutPosition(layoutPos)
            val rotaInfoBean: RotaInfoBean = mHomeList[listPos].obj as RotaInfoBean
            if (holder is DefaultViewHolder && !TextUtils.isEmpty(rotaInfoBean.preImgPath)) {
                val preImgPath = rotaInfoBean.preImgPath!!
                imageAnimation(holder, preImgPath)
            } else {
                // This rebinds at listPos, which also covers a row that is off screen or has no
                // preview path.
                notifyItemChanged(listPos)
            }
        }
    }
}
