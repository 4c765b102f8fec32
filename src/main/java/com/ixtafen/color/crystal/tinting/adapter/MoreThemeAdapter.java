/*
 * Binds ThemeInfoBean entries into fixed-size cards showing a background color, a title and an
 * image, and forwards taps to OnClickOldThemeListener with the list index. The sizes are static
 * and are computed once, when the class initializes, from the screen width. Each Holder applies
 * them to its CardView rather than to the item root. When a bean has no image, binding loads 0
 * into the image view and calls GameResUpdateUtil.downloadImage with the theme name. The caller
 * can then use upHolderImage to rebind a visible holder.
 */
package com.ixtafen.color.crystal.tinting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.zaldelia.utils.GlideUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ViewAnimatorUtil;

import java.util.List;

public class MoreThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The card base size is 133/360 of the screen width, read once at class initialization; a 1080
     * px screen gives 1080 * 133 / 360 = 399 px.
     */
    private static final int ROTA = (int) (ScreenUtils.getScreenWidth() * 133 / 360.0F);
    public final static int ITEM_WIDTH = (int) (ROTA + ScreenUtils.dip2px(16));
    /**
     * Keeps a 157:133 ratio over ROTA, then adds 20 dp; for ROTA 399 the ratio part is 399 * 157 /
     * 133 = 471 px.
     */
    private final static int ITEM_HEIGHT = (int) ((ROTA * 157 / 133.0F) + ScreenUtils.dip2px(20));

    private final Context mContext;
    private final List<ThemeInfoBean> mList;
    private final OnClickOldThemeListener mListener;

    public MoreThemeAdapter(Context context,List<ThemeInfoBean> list,OnClickOldThemeListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Returns ViewUtil's info for the image of the holder at this layout position, or null when no
     * Holder is laid out there.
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
        holder.itemView.setClickable(true);
        // Captures the bind-time position, so the reported index stays as bound until this
        // holder's next bind.
        holder.itemView.setOnClickListener(v -> mListener.onClickOldThemeItem(position));

        // Color.parseColor throws on a string it cannot parse, so bgColor must be a valid color
        // string.
        holder.cardView.setCardBackgroundColor(Color.parseColor(bean.bgColor));
        holder.tvTitle.setText(GameResUtil.INSTANCE.getThemeName(mContext,bean.name, bean.nameLanguage));
        if (bean.isExistImg) {
            GlideUtil.INSTANCE.load(mContext, bean.img, holder.ivImage, 0);
        } else {
            // Shows 0 in place of the missing image and requests the image by theme name. The card
            // shows the real image only after a later bind sees isExistImg true.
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
     * Rebinds the holder at layoutPos with the data of listPos. Does nothing when layoutPos has
     * no holder.
     */
    public void upHolderImage(RecyclerView recyclerView, int layoutPos, int listPos) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(layoutPos);
        if (holder instanceof Holder) {
            onBindViewHolder(holder, listPos);
        }
    }

    /**
     * Gives package-level access to ITEM_HEIGHT, which is private, unlike ITEM_WIDTH.
     */
    static int getItemHeight() {
        return ITEM_HEIGHT;
    }

    public interface OnClickOldThemeListener {
        void onClickOldThemeItem(int position);
    }

    public class Holder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        AppCompatImageView ivImage;
        CardView cardView;

        private Holder(ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_home_more_theme, parent, false));
            findView(itemView);
            onInitView(itemView);
        }

        private void findView(View itemView) {
            tvTitle = itemView.findViewById(R.id.native_ad_title);
            ivImage = itemView.findViewById(R.id.native_ad_image);
            cardView = itemView.findViewById(R.id.cardView);
        }

        private void onInitView(View itemView) {
            ViewAnimatorUtil.setOnClickScaleAnimator(itemView, 0.98f);

            // The size goes on the CardView rather than on itemView, so itemView keeps its
            // inflated size.
            ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
            layoutParams.width = ITEM_WIDTH;
            layoutParams.height = getItemHeight();
            cardView.setLayoutParams(layoutParams);
            tvTitle.setMaxLines(1);
            tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
