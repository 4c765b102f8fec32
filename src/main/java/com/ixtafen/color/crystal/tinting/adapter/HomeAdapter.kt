/*
 * Feeds the home screen's RecyclerView from a list of HomeInfoBean rows, each of which becomes a
 * top banner, a section title, a picture tile, a "more themes" title or a block of old themes.
 * getItemViewType maps each row's type to a view type and onCreateViewHolder builds the matching
 * holder. The two nested-list holders and the "more" title pass their views or clicks to
 * OnHomeAdapterListener when they are created, and tiles pass item clicks when they are bound.
 * Only picture tiles are filled in onBindViewHolder. A tile either loads its image or, when the
 * SVG file is missing and mIsDownloadImg is set, starts a download. The fragment can later refresh
 * a tile through upHolderImage, or read and hide its image through the two position helpers.
 */
package com.ixtafen.color.crystal.tinting.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtafen.color.crystal.tinting.R
import com.ixtafen.color.crystal.tinting.fragment.HomeFragment
import com.ixtafen.color.crystal.tinting.game.utils.ViewUtil
import com.ixtafen.color.crystal.tinting.model.HomeInfoBean
import com.ixtafen.color.crystal.tinting.model.SvgListInfoBean
import com.ixtafen.color.crystal.tinting.utils.AppUtil
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil
import com.ixtafen.color.crystal.tinting.utils.GameResUpdateUtil
import com.zaldelia.utils.GlideUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ViewAnimatorUtil

class HomeAdapter(
    context: Context,
    homeBeans: MutableList<HomeInfoBean>,
    listener: OnHomeAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mContext: Context = context
    private val mHomeListBean: MutableList<HomeInfoBean> = homeBeans
    private val mListener: OnHomeAdapterListener = listener

    companion object {
        const val ITEM_TYPE_TOP_BANNER = 0
        const val ITEM_TYPE_LIST_TITLE = 1
        const val ITEM_TYPE_LIST_CONTENT = 2
        const val ITEM_TYPE_OLD_THEME_TITLE = 3
        const val ITEM_TYPE_OLD_THEME = 4
    }

    /**
     * 绑定列表项时，svg 文件不存在是否去下载
     */
    private var mIsDownloadImg = true

    /**
     * Only affects binds that happen after the call, and rows already on screen are not re-bound.
     */
    fun setDownloadImg(download: Boolean) {
        mIsDownloadImg = download
    }

    override fun getItemCount(): Int {
        return mHomeListBean.size
    }

    /**
     * A row type not listed here gives -1, which onCreateViewHolder turns into a HolderDefault
     * that onBindViewHolder never fills.
     */
    override fun getItemViewType(position: Int): Int {
        return when (mHomeListBean[position].type) {
            HomeInfoBean.TYPE_TOP_BANNER -> ITEM_TYPE_TOP_BANNER
            HomeInfoBean.TYPE_LIST_TITLE -> ITEM_TYPE_LIST_TITLE
            HomeInfoBean.TYPE_LIST_CONTENT -> ITEM_TYPE_LIST_CONTENT
            HomeInfoBean.TYPE_OLD_THEME_TITLE -> ITEM_TYPE_OLD_THEME_TITLE
            HomeInfoBean.TYPE_OLD_THEME -> ITEM_TYPE_OLD_THEME
            else -> -1
        }
    }

    /**
     * Looks up by layout position, so this gives null when that row has no attached holder or its
     * holder is not a picture tile. Otherwise it returns ViewUtil.getViewInfo of the tile's image.
     */
    fun getPositionHolderImageInfo(recyclerView: RecyclerView, position: Int): IntArray? {
        val viewHolder: RecyclerView.ViewHolder? =
            recyclerView.findViewHolderForLayoutPosition(position)
        return if(viewHolder is HolderDefault){
            ViewUtil.getViewInfo(viewHolder.ivImage)
        } else null
    }

    /**
     * If the row has an attached tile, only its image visibility changes. Otherwise the row is
     * marked changed, and its next bind sets the image back to VISIBLE.
     */
    fun notifyImageVisibility(recyclerView: RecyclerView, position: Int, visibility: Int) {
        val viewHolder: RecyclerView.ViewHolder? =
            recyclerView.findViewHolderForLayoutPosition(position)
        if(viewHolder is HolderDefault){
            viewHolder.ivImage.visibility = visibility
        }else{
            notifyItemChanged(position)
        }
    }

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        // Only picture tiles carry per-row data. Banner, title and old-theme holders are set up
        // once in their init blocks, so a bind leaves them unchanged.
        if(itemViewType == ITEM_TYPE_LIST_CONTENT) {
            val data = mHomeListBean[position]
            val holder = baseHolder as HolderDefault
            val bean = data.`object` as SvgListInfoBean
            // The stored config value is cast to Boolean, so the cast throws if it holds anything
            // else.
            val isSubscribe =
                GameConfigUtil.IS_SUBSCRIBE.value() as Boolean
            holder.ivImage.visibility = View.VISIBLE
            // The badge appears only for a locked picture, meaning one that is not free, not
            // bought and not covered by a subscription. It shows the ads icon when a video can
            // unlock it and the subscribe icon otherwise.
            if (!(bean.isFree || bean.isBuy || isSubscribe)) {
                holder.ivFreeType.visibility = View.VISIBLE
                holder.ivFreeType
                    .setImageResource(if (bean.canVideo) R.drawable.ads_list else R.drawable.subscribe_list)
            } else {
                holder.ivFreeType.visibility = View.GONE
            }
            val tag = bean.tag
            // A tag label is shown only when the tag is non-empty and configCode is empty. For
            // example, a tag of "NEW" with an empty configCode shows "NEW", while the same tag
            // with any configCode hides the label.
            if (!TextUtils.isEmpty(tag) && TextUtils.isEmpty(
                    bean.configCode
                )
            ) {
                holder.tvTag.visibility = View.VISIBLE
                holder.tvTag.text = tag
            } else {
                holder.tvTag.visibility = View.GONE
            }
            if (bean.isSvgFileExist) {
                // The lambda captures the position at bind time, so a tile reports the index it
                // was last bound with.
                holder.itemView.setOnClickListener {mListener.onClickItem(position)}
                // imagePath takes priority and srcImagePath is the fallback. The !! on the next
                // line requires whichever path is chosen to be non-null.
                val srcImagePath =
                    if (TextUtils.isEmpty(bean.imagePath)) bean.srcImagePath else bean.imagePath
                GlideUtil.load(mContext, srcImagePath!!, holder.ivImage, R.anim.alpha_enter_anim)
            } else {
                // A tile whose SVG is missing cannot be clicked. A recycled holder would otherwise
                // keep the click listener of its previous row.
                holder.itemView.setOnClickListener(null)
                GlideUtil.load(mContext, 0, holder.ivImage)
                // Every bind of a missing file calls downloadSvgFile again, for example while the
                // tile scrolls in and out of view, as long as downloading is enabled.
                if (mIsDownloadImg) {
                    val code = bean.imageCode
                    GameResUpdateUtil.downloadSvgFile(
                        AppUtil.getRealSvgCode(code),
                        bean.name
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_TYPE_TOP_BANNER -> {
                HolderTop(parent)
            }
            ITEM_TYPE_LIST_TITLE -> {
                HolderTitle(parent)
            }
            ITEM_TYPE_LIST_CONTENT -> {
                HolderDefault(parent)
            }
            ITEM_TYPE_OLD_THEME_TITLE -> {
                HolderMoreTitle(parent)
            }
            ITEM_TYPE_OLD_THEME -> {
                HolderOldTheme(parent)
            }
            else -> {
                HolderDefault(parent)
            }
        }
    }

    /**
     * layoutPos locates the on-screen holder and listPos picks the data row, so the caller must
     * pass the pair that belongs together. The row is fully re-bound only when both checks pass;
     * otherwise nothing happens.
     */
    fun upHolderImage(rv: RecyclerView, layoutPos: Int, listPos: Int) {
        val viewHolder = rv.findViewHolderForLayoutPosition(layoutPos)
        val item = mHomeListBean[listPos]
        if (viewHolder != null && viewHolder is HolderDefault && item.type == ITEM_TYPE_LIST_CONTENT) {
            onBindViewHolder(viewHolder, listPos)
        }
    }

    /**
     * The two onInit callbacks run from holder init blocks, once for each created holder rather
     * than on each bind.
     */
    interface OnHomeAdapterListener {
        fun onClickTopic()
        fun onClickItem(position: Int)
        fun onInitNewestRecyclerView(recyclerView: RecyclerView)
        fun onInitOldRecyclerView(recyclerView: RecyclerView)
    }

    /**
     * The nested banner list's height is fixed to TopBannerAdapter.ITEM_HEIGHT before the listener
     * sets it up.
     */
    inner class HolderTop(viewGroup: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.home_top_banner, viewGroup, false)
        ) {

        init {
            val recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerViewTop)
            val layoutParams = recyclerView.layoutParams
            layoutParams.height = TopBannerAdapter.ITEM_HEIGHT
            recyclerView.layoutParams = layoutParams
            mListener.onInitNewestRecyclerView(recyclerView)
        }
    }

    private inner class HolderTitle(viewGroup: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_main_pic_title, viewGroup, false)
        )

    private inner class HolderMoreTitle(viewGroup: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_home_more_theme_title, viewGroup, false)
        ) {

        init {
            val tvMore = itemView.findViewById<TextView>(R.id.tv_more)
            ViewAnimatorUtil.setOnClickScaleAnimator(tvMore, 0.94f)
            tvMore.setOnClickListener {
                mListener.onClickTopic()
            }
        }
    }

    /**
     * The nested list is handed to onInitOldRecyclerView once, when the holder is created.
     */
    private inner class HolderOldTheme(viewGroup: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(mContext).inflate(R.layout.item_index_more_theme_paren, viewGroup, false)
    ) {
        init {
            val recyclerViewMore = itemView.findViewById<RecyclerView>(R.id.recyclerViewMore)
            mListener.onInitOldRecyclerView(recyclerViewMore)
        }
    }

    /**
     * The square tile used for each picture row.
     */
    private inner class HolderDefault(viewGroup: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_home_default, viewGroup, false)
        ) {
        val ivImage: ImageView
        val ivFreeType: ImageView
        val tvTag: TextView


        init {
            ivImage = itemView.findViewById(R.id.iv_image)
            ivFreeType = itemView.findViewById(R.id.iv_free_type)
            tvTag = itemView.findViewById(R.id.tv_new_tag)
            ViewAnimatorUtil.setOnClickScaleAnimator(itemView, 0.95f)
            ScreenUtils.dip2px(12f)
            val spanCount = HomeFragment.SPAN_COUNT
            // Integer division gives the square size. For example, a screen width of 1080 with
            // SPACING 24 and SPAN_COUNT 3 gives (1080 - 48) / 3 = 344 px.
            val itemSize = (ScreenUtils.getScreenWidth() - HomeFragment.SPACING*2) / spanCount
            // The layout params are written back so that the new width and height take effect on
            // the inflated view.
            val layoutParams = itemView.layoutParams
            layoutParams.width = itemSize
            layoutParams.height = itemSize
            itemView.layoutParams = layoutParams

        }
    }
}
