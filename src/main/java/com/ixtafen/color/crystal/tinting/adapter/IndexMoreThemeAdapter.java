/*
 * Fills a horizontal list of theme cards from ThemeInfo items. Each card is tinted with the theme
 * colour and shows a title chosen from the theme's JSON titles by a language key, falling back to
 * the theme name. The cover image is loaded from imageUrl through Glide, and each card is sized to
 * a fixed share of the screen width.
 */
package com.ixtafen.color.crystal.tinting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.data.entity.ThemeInfo;
import com.ixtafen.color.crystal.tinting.game.util.LanguageRegion;
import com.ixtafen.color.crystal.tinting.game.util.ViewAnimator;
import com.ixtafen.color.crystal.tinting.ui.BaseImageView;
import com.tjbaobao.framework.base.BaseApplication;
import com.tjbaobao.framework.base.BaseRecyclerAdapter;
import com.tjbaobao.framework.ui.BaseRecyclerView;
import com.tjbaobao.framework.utils.Tools;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexMoreThemeAdapter extends BaseRecyclerAdapter{
    private Context context;

    @Override
    public void onBindViewHolder(BaseRecyclerView.BaseViewHolder baseViewHolder, Object object, int position) {
        bindHolder((Holder)baseViewHolder,(ThemeInfo) object,position);
    }

    @Override
    public BaseRecyclerView.BaseViewHolder onGetHolder(View view, int position) {
        return createHolder(view,position);
    }

    public IndexMoreThemeAdapter(Context context, List<ThemeInfo> infoList) {
        super(infoList,R.layout.item_index_more_theme_content);
        this.context = context;
    }

    public void bindHolder(Holder holder, ThemeInfo info, int position) {
        holder.itemView.setClickable(true);
        ((GradientDrawable)holder.rlIndex.getBackground()).setColor(Color.parseColor(info.color));
        holder.cardView.setCardBackgroundColor(Color.parseColor(info.color));

        JSONObject jsonObject;
        // Only used when the region is neither 1 nor 0, where its language code, such as "en",
        // becomes the key.
        Locale locale = BaseApplication.getContext().getResources().getConfiguration().locale;

        String country;
        //1 -> 中文
        if (1 == LanguageRegion.getRegion(context)) {
            country = "cn";
        } else if (LanguageRegion.getRegion(context) == 0) {
            country = "zh";
        } else {
            country = locale.getLanguage();
        }

        try {
            // This theme name always shows the localized string resource instead of a JSON title.
            if ("2018_World_Cup".equals(info.getName())) {
                holder.tvTitle.setText(context.getString(R.string.football));
            } else {
                // titles is a JSON object keyed by language code; underscores become spaces, so
                // "Ocean_Life" shows as "Ocean Life", and a missing key falls back to the theme
                // name.
                jsonObject = new JSONObject(info.titles);
                if (jsonObject.has(country)) {
                    holder.tvTitle.setText(jsonObject.getString(country).replace("_", " "));
                } else {
                    holder.tvTitle.setText(info.getName().replace("_", " "));

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            holder.tvTitle.setText(info.getName().replace("_", " "));
        } catch (Exception e) {
            holder.tvTitle.setText(info.getName().replace("_", " "));
        }
        // Loads from the remote URL with memory caching allowed and the transformed result kept on
        // disk.
        Glide.with(context).load(info.imageUrl).case_().if__10().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.ivImage);
    }

    /**
     * 创建Holder
     */
    public Holder createHolder(View view, int viewType){
        return new Holder(view);
    }

    /**
     * Holder
     */
    public class Holder extends BaseRecyclerView.BaseViewHolder {
         @BindView(R.id.iv_image) BaseImageView ivImage;
         @BindView(R.id.cv_index) CardView cardView;
         @BindView(R.id.rl_index) View rlIndex;
         @BindView(R.id.tv_title) TextView tvTitle;

        public Holder(View itemView) {
            super(itemView);
        }

        @Override
        public void onInitView(View view) {
            ButterKnife.bind(this,view);
            ViewAnimator.setPressScale(view, 0.98f);
            view.findViewById(R.id.tv_ad).setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
            // The card is 2/5 of the screen width and 6/5 as tall as it is wide; on a 1080 px
            // screen that gives 432 × 518 px after integer division.
            params.width = Tools.getScreenWidth()*2/5;
            params.height = Tools.getScreenWidth()*6/5*2/5;
            cardView.setLayoutParams(params);
            // Long titles are cut to one line ending in an ellipsis.
            tvTitle.setMaxLines(1);
            tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
