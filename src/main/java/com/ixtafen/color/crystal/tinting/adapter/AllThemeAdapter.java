/*
 * Binds a list of ThemeInfoBean entries into cards in a RecyclerView, each showing a background
 * color, a theme title and an image. onCreateViewHolder builds a Holder whose size comes from the
 * screen width, and onBindViewHolder fills it. When a bean has no image yet, binding loads 0 into
 * the image view and calls GameResUpdateUtil.downloadImage with the theme name. upHolderImage and
 * getPositionHolderImageInfo find holders by layout position, so they only act on items currently
 * laid out. Taps are passed to the OnItemClickListener with the list index.
 */
package com.ixtafen.color.crystal.tinting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.tinting.game.ui.view.TopicView;
import com.ixtafen.color.crystal.tinting.game.utils.ViewUtil;
import com.ixtafen.color.crystal.tinting.listener.OnItemClickListener;
import com.ixtafen.color.crystal.tinting.utils.GameResUpdateUtil;
import com.ixtafen.color.crystal.tinting.utils.GameResUtil;
import com.zaldelia.utils.GlideUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ViewAnimatorUtil;

import java.util.List;

public class AllThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * The list is stored as given, not copied, so after the caller changes it the adapter must be
     * notified for the view to match.
     */
    private final List<ThemeInfoBean> mList;
    private final OnItemClickListener mListener;

    public AllThemeAdapter(Context context, List<ThemeInfoBean> list, OnItemClickListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the holder by layout position and returns ViewUtil's info for its image view.
     * Returns null when no Holder is laid out there, for example when the item is scrolled off
     * screen.
     */
    public int[] getPositionHolderImageInfo(RecyclerView recyclerView, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        if (holder instanceof Holder) {
            return ViewUtil.INSTANCE.getViewInfo(((Holder) holder).ivImage);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ThemeInfoBean bean = mList.get(position);
        Holder holder = (Holder) viewHolder;
        // bgColor must be a string Color.parseColor accepts; otherwise it throws
        // IllegalArgumentException and the bind fails.
        holder.cardView.setCardBackgroundColor(Color.parseColor(bean.bgColor));
        holder.tvTitle.setText(GameResUtil.INSTANCE.getThemeName(mContext,bean.name, bean.nameLanguage));
        // The lambda captures the position passed to this bind, so a tap reports that index until
        // the holder is bound again.
        holder.itemView.setOnClickListener(v -> mListener.onClickItem(position));
        if (bean.isExistImg) {
            GlideUtil.INSTANCE.load(mContext, bean.img, holder.ivImage, 0);
        } else {
            // Loads 0 in place of bean.img; the real image shows only on a later bind, once
            // isExistImg is true.
            GlideUtil.INSTANCE.load(mContext, 0, holder.ivImage, 0);
            GameResUpdateUtil.downloadImage(bean.name);
        }


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new Holder(viewGroup);
    }

    /**
     * Rebinds the holder shown at layoutPos with the data of listPos, so a tap on it then
     * reports listPos. Does nothing when layoutPos has no holder.
     */
    public void upHolderImage(RecyclerView recyclerView, int layoutPos, int listPos) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(layoutPos);
        if (holder instanceof Holder) {
            onBindViewHolder(holder, listPos);
        }
    }

    public class Holder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        AppCompatImageView ivImage;
        CardView cardView;

        private Holder(ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_topic_content, parent, false));
            ViewAnimatorUtil.setOnClickScaleAnimator(itemView, 0.98f);
            findView();
            onInitView();
        }

        private void findView() {
            tvTitle = itemView.findViewById(R.id.native_ad_title);
            ivImage = itemView.findViewById(R.id.native_ad_image);
            cardView = itemView.findViewById(R.id.cardView);
        }

        private void onInitView() {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            //两边的空隙和中间的空隙

            float width = (ScreenUtils.getScreenWidth() - TopicView.SPACE * 2 - ScreenUtils.dip2px(12f) * 2.0f) / 2.0f;
            layoutParams.width = layoutParams.height = (int) width;
            // Replaces the square height with a 5:4 ratio; for example, a 400 px width gives 400 *
            // 5 / 4 = 500 px height.
            layoutParams.height = layoutParams.width * 5 / 4;
            itemView.setLayoutParams(layoutParams);
            tvTitle.setMaxLines(1);
            tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
