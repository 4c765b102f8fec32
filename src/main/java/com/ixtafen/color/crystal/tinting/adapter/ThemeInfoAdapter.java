/*
 * Shows a grid of SvgListInfoBean images in which position 0 gets a full-width square cell. Every
 * other position gets a smaller square cell sized from ThemeInfoDialog's spacing and span count.
 * Both holder types inflate the same layout and share one bind path: a background color, a badge
 * for locked items, and then either the image with a click handler or, when the SVG file is
 * missing, 0 with no click handler and a call to GameResUpdateUtil.downloadSvgFile. Callers reach
 * on-screen holders by layout position to read image info, toggle image visibility, or rebind
 * after a download.
 */
package com.ixtafen.color.crystal.tinting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.dialog.ThemeInfoDialog;
import com.ixtafen.color.crystal.tinting.game.utils.ViewUtil;
import com.ixtafen.color.crystal.tinting.listener.OnItemClickListener;
import com.ixtafen.color.crystal.tinting.model.SvgListInfoBean;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.ixtafen.color.crystal.tinting.utils.GameResUpdateUtil;
import com.zaldelia.utils.GlideUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ViewAnimatorUtil;

import java.util.List;

public class ThemeInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_BIG = 1;
    private static final int VIEW_TYPE_DEFAULT = 2;

    private final Context mContext;
    private final List<SvgListInfoBean> mList;
    private final OnItemClickListener mListener;

    public ThemeInfoAdapter(Context context, List<SvgListInfoBean> list, OnItemClickListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Returns ViewUtil's info for the image view of the holder at this layout position, or null if
     * no holder is laid out there.
     */
    public int[] getPositionHolderImageInfo(RecyclerView recyclerView, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        if (holder instanceof ImageHolder) {
            return ViewUtil.INSTANCE.getViewInfo(((ImageHolder) holder).ivImage);
        }
        return null;
    }

    /**
     * For a holder that is laid out, the visibility is set directly. Otherwise a change is posted,
     * and the bind that follows sets the image VISIBLE whatever value was passed.
     */
    public void notifyImageVisibility(RecyclerView recyclerView,int position, int visibility) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        if (holder instanceof ImageHolder) {
            ((ImageHolder) holder).ivImage.setVisibility(visibility);
        } else {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        SvgListInfoBean info = mList.get(position);
        ImageHolder holder = (ImageHolder) viewHolder;
        holder.cardView.setCardBackgroundColor(info.bgColor);
        // Visibility is reset on every bind because notifyImageVisibility may have hidden the
        // image on this recycled holder.
        holder.ivImage.setVisibility(View.VISIBLE);

        // The badge shows only when the item is neither free nor bought and the user is not
        // subscribed. IS_SUBSCRIBE's value is unboxed here, so it must not be null. canVideo picks
        // the ads badge over the subscribe badge.
        if (!info.isFree && !info.isBuy && !(Boolean) GameConfigUtil.IS_SUBSCRIBE.value()) {
            holder.ivFreeType.setVisibility(View.VISIBLE);
            holder.ivFreeType.setImageResource(info.canVideo ? R.drawable.ads_list : R.drawable.subscribe_list);
        } else {
            holder.ivFreeType.setVisibility(View.INVISIBLE);
        }

        if (info.isSvgFileExist) {
            holder.itemView.setOnClickListener(v -> mListener.onClickItem(position));
            // An empty or null imagePath falls back to srcImagePath.
            String image = TextUtils.isEmpty(info.imagePath) ? info.srcImagePath : info.imagePath;
            GlideUtil.INSTANCE.load(mContext,image, holder.ivImage, 0);
        } else {
            // Clears any listener a recycled holder may still carry, so items without their SVG
            // file cannot be tapped.
            holder.itemView.setOnClickListener(null);
            GlideUtil.INSTANCE.load(mContext,0, holder.ivImage, 0);
            GameResUpdateUtil.downloadSvgFile(info.imageCode,info.name);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Any view type other than VIEW_TYPE_BIG gets the default holder.
        return viewType == VIEW_TYPE_BIG ? new BigImageHolder(viewGroup) : new DefaultImageHolder(viewGroup);
    }

    /**
     * Rebinds the holder at layoutPos with the data of listPos. Does nothing when layoutPos has
     * no holder.
     */
    public void upHolderImage(RecyclerView recyclerView, int layoutPos, int listPos) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(layoutPos);
        if (holder instanceof ImageHolder) {
            onBindViewHolder(holder, listPos);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first item uses the big cell; for example, positions 0, 1 and 2 give BIG,
        // DEFAULT and DEFAULT.
        return ((position == 0 ? VIEW_TYPE_BIG : VIEW_TYPE_DEFAULT));
    }

    private abstract class ImageHolder extends RecyclerView.ViewHolder {
        ImageView ivImage, ivFreeType;
        CardView cardView;

        ImageHolder(ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_home_default, parent, false));
            // initItemView runs inside this super constructor, before the subclass constructor
            // body and before findView. Overrides may therefore use only the itemView passed in,
            // because ivImage, ivFreeType and cardView are still null at that point.
            initItemView(itemView);
            findView();
        }

        private void findView() {
            ivImage = itemView.findViewById(R.id.iv_image);
            ivFreeType = itemView.findViewById(R.id.iv_free_type);
            cardView = itemView.findViewById(R.id.cardView);
        }

        abstract void initItemView(View itemView);
    }

    private class DefaultImageHolder extends ImageHolder {

        DefaultImageHolder(ViewGroup parent) {
            super(parent);
        }

        @Override
        void initItemView(View itemView) {
            ViewAnimatorUtil.setOnClickScaleAnimator(itemView, 0.98f);
            // Integer division of the width left after two SPACING margins. With a 1080 px screen,
            // SPACING 20 and SPAN_COUNT 3, the cell is (1080 - 40) / 3 = 346 px square.
            int size = (ScreenUtils.getScreenWidth() - ThemeInfoDialog.SPACING * 2) / ThemeInfoDialog.SPAN_COUNT;
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            itemView.setLayoutParams(layoutParams);
        }
    }

    private class BigImageHolder extends ImageHolder {

        BigImageHolder(ViewGroup parent) {
            super(parent);
        }

        @Override
        void initItemView(View itemView) {
            ViewAnimatorUtil.setOnClickScaleAnimator(itemView, 0.99f);
            // The big cell is a square that takes the whole width left after the two SPACING
            // margins.
            int length = ScreenUtils.getScreenWidth() - ThemeInfoDialog.SPACING * 2;
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = length;
            layoutParams.height = length;
            itemView.setLayoutParams(layoutParams);
        }
    }
}
