/*
 * Binds ThemeInfoBean entries into banner cards whose width comes from the screen width. Each card
 * shows a background color, a title, an image and a button tinted with the bean's btColor, and
 * taps go to OnClickTopThemeListener with the list index. The sizes are static, computed once when
 * the class initializes, and applied when each BannerHolder is created. A bean without an image
 * gets 0 in the image view and a call to GameResUpdateUtil.downloadImage. upHolderImage and
 * getPositionHolderImageInfo reach only holders that are currently laid out.
 */
package com.ixtafen.color.crystal.tinting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.tinting.game.utils.ViewUtil;
import com.ixtafen.color.crystal.tinting.utils.GameResUpdateUtil;
import com.ixtafen.color.crystal.tinting.utils.GameResUtil;
import com.ixtafen.color.crystal.tinting.utils.TopBannerUtil;
import com.zaldelia.utils.GlideUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ViewAnimatorUtil;

import java.util.List;

public class TopBannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 320/360 of the screen width, read once at class initialization; a 1080 px screen gives 960
     * px.
     */
    public static final int ROTA = (int) (ScreenUtils.getScreenWidth() * 320 / 360.0F);
    public final static int ITEM_WIDTH = ROTA;
    /**
     * A 180:320 ratio of the width plus 24 dp; for a 960 px width the ratio part is 960 * 180 /
     * 320 = 540 px.
     */
    public final static int ITEM_HEIGHT = (int) ((ITEM_WIDTH * 180 / 320.0F) + ScreenUtils.dip2px(24));

    private final Context mContext;
    private final List<ThemeInfoBean> mList;
    private final OnClickTopThemeListener mListener;

    public TopBannerAdapter(Context context, List<ThemeInfoBean> list, OnClickTopThemeListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public int[] getPositionHolderImageInfo(RecyclerView recyclerView, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        if (holder instanceof BannerHolder) {
            return ViewUtil.INSTANCE.getViewInfo(((BannerHolder) holder).ivImage);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ThemeInfoBean bean = mList.get(i);
        BannerHolder holder = (BannerHolder) viewHolder;
        // The lambda keeps the bind-time index i, so a tap reports that index until the holder is
        // bound again.
        holder.itemView.setOnClickListener(v -> mListener.onClickTopThemeItem(i));
        holder.itemView.setClickable(true);
        // bgColor, and btColor below, both go through Color.parseColor, which throws on a string
        // it cannot parse.
        holder.cardView.setCardBackgroundColor(Color.parseColor(bean.bgColor));
        holder.tvTitle.setText(GameResUtil.INSTANCE.getThemeName(mContext,bean.name, bean.nameLanguage));
        if (bean.isExistImg) {
            GlideUtil.INSTANCE.load(mContext, bean.img, holder.ivImage, 0);
        } else {
            // The real image appears only on a later bind, once isExistImg is true.
            GlideUtil.INSTANCE.load(mContext, 0, holder.ivImage, 0);
            GameResUpdateUtil.downloadImage(bean.name);
        }
        // The button background must be a GradientDrawable or the cast throws. mutate() gives this
        // view its own drawable state, so setColor does not tint other views that share the same
        // background.
        GradientDrawable drawable = (GradientDrawable) holder.tvButton.getBackground().mutate();
        drawable.setColor(Color.parseColor(bean.btColor));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new BannerHolder(viewGroup);
    }

    /**
     * Rebinds the holder at layoutPos with the data of listPos. Does nothing when layoutPos has
     * no holder.
     */
    public void upHolderImage(RecyclerView recyclerView, int layoutPos, int listPos) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(layoutPos);
        if (holder instanceof BannerHolder) {
            onBindViewHolder(holder, listPos);
        }
    }

    public interface OnClickTopThemeListener {
        void onClickTopThemeItem(int position);
    }

    private class BannerHolder extends RecyclerView.ViewHolder {

        TextView tvTitle,tvButton;
        AppCompatImageView ivImage;
        CardView cardView;
        View background;

        private BannerHolder(ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_home_top_banner, parent, false));
            findView(itemView);
            onInitView(itemView);
        }

        private void findView(View itemView) {
            tvTitle = itemView.findViewById(R.id.native_ad_title);
            ivImage = itemView.findViewById(R.id.native_ad_image);
            background = itemView.findViewById(R.id.native_ad_background);
            tvButton = itemView.findViewById(R.id.native_ad_button);
            cardView = itemView.findViewById(R.id.cardView);
        }

        private void onInitView(View itemView) {
            ViewAnimatorUtil.setOnClickScaleAnimator(itemView, 0.98f);
            // this.itemView and the itemView parameter are the same view. Only the width is set
            // here, so the height stays as inflated.
            ViewGroup.LayoutParams layoutParams = this.itemView.getLayoutParams();

            layoutParams.width = ITEM_WIDTH;

            itemView.setLayoutParams(layoutParams);
            layoutParams = ivImage.getLayoutParams();
            // The image takes half the banner width, for example 480 px of a 960 px banner.
            layoutParams.width = ITEM_WIDTH / 2;
            ivImage.setLayoutParams(layoutParams);

            // The size from TopBannerUtil.getTitleSize is applied as raw pixels, not sp.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TopBannerUtil.getTitleSize());
        }
    }
}
