/*
 * Shows the user's saved works as a grid of square tiles, all using one holder type, from a list
 * of SvgListInfoBean. Each bind clears the old image, sets the card color and the lock badge, and
 * loads the saved image with Glide. The fragment works with it through layout positions: it can
 * read a tile's image info, toggle the image's visibility, or reload only the image via
 * upHolderImage without a full rebind.
 */
package com.ixtafen.color.crystal.tinting.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.ixtafen.color.crystal.tinting.R
import com.ixtafen.color.crystal.tinting.fragment.WorkFragment
import com.ixtafen.color.crystal.tinting.game.utils.ViewUtil
import com.ixtafen.color.crystal.tinting.listener.OnItemClickListener
import com.ixtafen.color.crystal.tinting.model.SvgListInfoBean
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil
import com.zaldelia.utils.GlideUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ViewAnimatorUtil

/**
 * 我的作品列表数据适配器
 */
class MyWorkAdapter(
    context: Context,
    list: MutableList<SvgListInfoBean>,
    listener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mContext: Context = context
    private val mData: MutableList<SvgListInfoBean> = list
    private val mListener: OnItemClickListener = listener

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Returns null when no HolderList is attached at that layout position.
     */
    fun getPositionHolderImageInfo(recyclerView: RecyclerView, position: Int): IntArray? {
        val viewHolder: RecyclerView.ViewHolder? =
            recyclerView.findViewHolderForLayoutPosition(position)
        return if(viewHolder is HolderList){
            ViewUtil.getViewInfo(viewHolder.ivImage)
        } else null
    }

    /**
     * When the row is not attached, it is marked changed instead, and its next bind makes the
     * image VISIBLE again.
     */
    fun notifyImageVisibility(recyclerView: RecyclerView, position: Int, visibility: Int) {
        val viewHolder: RecyclerView.ViewHolder? =
            recyclerView.findViewHolderForLayoutPosition(position)
        if(viewHolder is HolderList){
            viewHolder.ivImage.visibility = visibility
        }else{
            notifyItemChanged(position)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val bean = mData[position]
        val holder = viewHolder as HolderList
        // The position is captured at bind time, so a click reports the index of this bind.
        holder.itemView.setOnClickListener { mListener.onClickItem(position) }
        // Clearing the bitmap first keeps a recycled holder from showing the previous work while
        // the new image loads.
        holder.ivImage.setImageBitmap(null)
        holder.itemView.tag = bean.imagePath
        holder.cardView.setCardBackgroundColor(bean.bgColor)
        holder.ivImage.visibility = View.VISIBLE
        // The badge is hidden for free, bought or subscribed works. Otherwise it shows the ads
        // icon when canVideo is set and the subscribe icon when it is not.
        if (bean.isFree || bean.isBuy || GameConfigUtil.IS_SUBSCRIBE.value() as Boolean) {
            holder.ivFreeType.visibility = View.GONE
        } else {
            holder.ivFreeType.visibility = View.VISIBLE
            holder.ivFreeType
                .setImageResource(if (bean.canVideo) R.drawable.ads_list else R.drawable.subscribe_list)
        }
        // imagePath is preferred over srcImagePath, and the !! requires the chosen path to be
        // non-null.
        val srcImagePath =
            if (TextUtils.isEmpty(bean.imagePath)) bean.srcImagePath else bean.imagePath
        GlideUtil.load(mContext, srcImagePath!!, holder.ivImage)
    }

    /**
     * Every row uses the same tile, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HolderList(parent)
    }

    /**
     * Only the image is reloaded. The click listener, tag, card color and badge keep the values
     * from the last bind. A row that is not attached is skipped.
     */
    fun upHolderImage(rv: RecyclerView, layoutPos: Int, listPos: Int) {
        val viewHolder = rv.findViewHolderForLayoutPosition(layoutPos)
        val bean = mData[listPos]
        if(viewHolder is HolderList) {
            val srcImagePath = if(TextUtils.isEmpty(bean.imagePath)) bean.srcImagePath else bean.imagePath
            GlideUtil.load(mContext, srcImagePath!!, viewHolder.ivImage, 0f)
        }
    }

    inner class HolderList(viewGroup: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(mContext).inflate(R.layout.item_home_default, viewGroup, false)
    ) {
        val ivImage: AppCompatImageView
        val cardView: CardView
        val ivFreeType: ImageView

        init {
            ViewAnimatorUtil.setOnClickScaleAnimator(itemView, 0.94f)
            val screenWidth = ScreenUtils.getScreenWidth()
            val spacing = WorkFragment.SPACING
            val spanCount = WorkFragment.SPAN_COUNT
            // For example, a screen width of 1080 with SPACING 30 and SPAN_COUNT 2 gives (1080 -
            // 60) / 2 = 510 px per side.
            val itemSize = (screenWidth -spacing * 2) / spanCount
            val layoutParams = itemView.layoutParams
            layoutParams.width = itemSize
            layoutParams.height = itemSize
            ivImage = itemView.findViewById(R.id.iv_image)
            cardView = itemView.findViewById(R.id.cardView)
            ivFreeType = itemView.findViewById(R.id.iv_free_type)
        }
    }

}
