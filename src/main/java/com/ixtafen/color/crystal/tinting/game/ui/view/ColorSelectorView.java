/*
 * Manages a horizontal strip of gradient swatches. It is inflated from a ViewStub on the first
 * show and afterwards only toggled between visible and gone. Each swatch is either usable at once
 * or locked behind a subscription or a rewarded video. Tapping a usable swatch marks it selected,
 * enlarges it and reports its gradient through OnSelectColorListener. Selection is tracked both as
 * the chosen gradient and as the last selected position, so the previous swatch can be shrunk. The
 * view registers for subscription results on first show, and destroy unregisters it; each result
 * rebinds every swatch so lock icons update.
 */
package com.ixtafen.color.crystal.tinting.game.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.activity.SubscribeActivity;
import com.ixtafen.color.crystal.tinting.config.ObjectConstant;
import com.ixtafen.color.crystal.tinting.dialog.NoVideoDialog;
import com.ixtafen.color.crystal.tinting.dialog.SubOkDialog;
import com.ixtafen.color.crystal.tinting.listener.OnSubSuccessListener;
import com.ixtafen.color.crystal.tinting.model.ColorStateBean;
import com.ixtafen.color.crystal.tinting.presenter.MainPresenter;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.ixtafen.sdkx.AdResult;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.sdkx.SdkxKt;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.utils.ScreenUtils;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ColorSelectorView implements OnSubSuccessListener {
    /**
     * Spacing is 8 dp on tablets and 4 dp otherwise, converted to pixels once when the class
     * loads.
     */
    private static final int SPACING = (int) ScreenUtils.dip2px(ScreenUtils.isPad() ? 8 : 4);
    private final OnSelectColorListener mListener;
    private final Context mContext;
    private View mRootView;
    private View mViewParent;
    private RecyclerView mRecyclerView;
    private ColorAdapter mAdapter;
    /**
     * A value of -1 means no swatch has been selected yet.
     */
    private int mOldSelectPosition = -1;
    /**
     * Read by onBindViewHolder and written by clickItem. Two gradients count as the same selection
     * whenever their hashCode values match.
     */
    private BaseGradient mSelectGradient;

    public ColorSelectorView(Context context, View rootView, OnSelectColorListener listener) {
        mContext = context;
        mRootView = rootView;
        mListener = listener;
    }

    /**
     * Only the drawn scale changes, so the layout size stays the same and neighbouring swatches do
     * not shift.
     */
    private void onFocusChange(View v, boolean hasFocus) {
        v.setScaleX(hasFocus ? 1.2f : 1f);
        v.setScaleY(hasFocus ? 1.2f : 1f);
    }

    /**
     * If the old swatch is on screen it is shrunk and deselected with animation. If it has
     * scrolled off, the item is marked changed instead, and its rebind reads mSelectGradient,
     * which clickItem has already updated, so it draws as unselected.
     */
    private void selectChange(int position) {
        if (mOldSelectPosition != position) {
            if (mOldSelectPosition != -1) {
                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForLayoutPosition(mOldSelectPosition);
                if (viewHolder instanceof ColorAdapter.ColorViewHolder) {
                    onFocusChange(viewHolder.itemView, false);
                    ((ColorAdapter.ColorViewHolder) viewHolder).gradientView.setSelectState(false, true);
                } else {
                    mAdapter.notifyItemChanged(mOldSelectPosition);
                }
            }
            mOldSelectPosition = position;
        }
    }

    /**
     * The callback runs only for a REWARD result; any other result does nothing.
     */
    private void clickAd(Function0<Unit> callback) {
        SdkxKt.getAds().showAd(AdType.VIDEO, result -> {
            if (result == AdResult.REWARD) {
                callback.invoke();
            }
            return null;
        });
    }

    /**
     * Must run after the stub has been made visible, because vs_color_al and rv_color exist only
     * once it is inflated.
     */
    private void initView() {
        mViewParent = mRootView.findViewById(R.id.vs_color_al);
        mViewParent.setVisibility(View.VISIBLE);
        mRecyclerView = mRootView.findViewById(R.id.rv_color);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        mRecyclerView.addItemDecoration(new SpacingDecoration());
        mAdapter = new ColorAdapter(ObjectConstant.INSTANCE.getColorGradient());
        mRecyclerView.setAdapter(mAdapter);

        // This registration happens only on the first show, and destroy() removes it.
        MainPresenter.Companion.addSubSuccessListener(this);
    }

    public void show(Animation animation) {
        show();
        mViewParent.startAnimation(animation);
    }

    /**
     * A null mRecyclerView means the stub is not inflated yet. A ViewStub leaves the hierarchy
     * after it inflates, so it is looked up only this once.
     */
    public void show() {
        if (mRecyclerView == null) {
            ViewStub viewStub = mRootView.findViewById(R.id.vs_color);
            viewStub.setVisibility(View.VISIBLE);
            initView();
        } else {
            mViewParent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSubSuccess(boolean isSuccess) {
        // Rebinding every item recomputes isFree, so lock icons disappear after subscribing.
        // mAdapter is already set, because registration happens after it is created.
        mAdapter.notifyDataSetChanged();
        if (isSuccess) {
            new SubOkDialog(mContext).show();
        }
    }

    /**
     * Returns false and starts nothing if the strip was never shown or is already hidden.
     * Otherwise it replaces the animation's listener, forwards each callback to the caller's
     * listener, and sets the strip to GONE after the caller's onAnimationEnd has run.
     */
    public boolean dismiss(Animation animation, final Animation.AnimationListener animationListener) {
        if (mViewParent != null && mViewParent.getVisibility() == View.VISIBLE) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (animationListener != null) {
                        animationListener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animationListener != null) {
                        animationListener.onAnimationEnd(animation);
                    }
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (animationListener != null) {
                        animationListener.onAnimationRepeat(animation);
                    }
                }
            });
            mViewParent.startAnimation(animation);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when this call actually hid the strip.
     */
    public boolean dismiss() {
        if (mViewParent != null && mViewParent.getVisibility() == View.VISIBLE) {
            mViewParent.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    public void destroy() {
        MainPresenter.Companion.removeSubSuccessListener(this);
    }

    public View getView() {
        return mViewParent;
    }

    /**
     * Requires show() to have been called first, because mViewParent is set only then.
     */
    public boolean isShowing() {
        return mViewParent.getVisibility() == View.VISIBLE;
    }

    public interface OnSelectColorListener {
        void onSelectColor(BaseGradient gradient);
    }

    /**
     * The first item gets the full SPACING on its left and half on its right; every other item
     * gets half on each side. With SPACING at 4 px, each gap between items is 2 + 2 = 4 px, and
     * the last item keeps only 2 px on its right.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {


        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            outRect.top = SPACING;
            outRect.bottom = SPACING;
            if (position == 0) {
                outRect.left = SPACING;
                outRect.right = (int) (SPACING / 2f);
            } else {
                outRect.left = (int) (SPACING / 2f);
                outRect.right = (int) (SPACING / 2f);
            }
        }
    }

    public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ColorStateBean> list;

        private void clickItem(ColorViewHolder viewHolder, int position, BaseGradient gradient) {
            // A tap on the gradient that is already selected does nothing. mSelectGradient must be
            // set before selectChange so that an off-screen old item rebinds as unselected.
            if (mSelectGradient == null || mSelectGradient.hashCode() != gradient.hashCode()) {
                mSelectGradient = gradient;
                viewHolder.gradientView.setSelectState(true, true);
                onFocusChange(viewHolder.itemView, true);
                selectChange(position);
                mListener.onSelectColor(gradient);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ColorStateBean item = list.get(position);
            ColorViewHolder viewHolder = (ColorViewHolder) holder;
            BaseGradient gradient = item.getGradient();
            boolean isSelect = mSelectGradient != null && mSelectGradient.hashCode() == gradient.hashCode();
            viewHolder.gradientView.setSelectState(isSelect, false);
            viewHolder.gradientView.setGradient(gradient);
            // Subscribers and colour-free users see every swatch as unlocked.
            boolean isFree = (Boolean) GameConfigUtil.IS_SUBSCRIBE.getValue() || (Boolean) GameConfigUtil.IS_COLOR_FREE_USER.getValue();
            // The lock icon shows only when the user is not free, the type is not 0 and the state
            // is not 1. Type 1 uses the subscribe icon and any other nonzero type uses the ads
            // icon; resource 0 clears the image when the icon is hidden.
            viewHolder.typeIcon.setVisibility(isFree || item.getType() == 0 || item.getState() == 1 ? View.GONE : View.VISIBLE);
            viewHolder.typeIcon.setImageResource(!isFree && item.getType() != 0 && item.getState() != 1 ? (item.getType() == 1 ? R.drawable.subscribe_list : R.drawable.ads_list) : 0);
            onFocusChange(viewHolder.itemView, isSelect);
            // The lambda captures isFree and position at bind time. A subscription change calls
            // notifyDataSetChanged, which rebinds the item with fresh values.
            viewHolder.itemView.setOnClickListener(v -> {
                if (isFree || item.getState() == 1 || item.getType() == 0) {
                    clickItem(viewHolder, position, gradient);
                } else {
                    // Type 1 opens the subscription screen and type 2 needs a video ad. Any other
                    // locked type ignores the tap.
                    if (item.getType() == 1) {
                        SubscribeActivity.startActivity(mContext);
                    } else if (item.getType() == 2) {
                        if (SdkxKt.getAds().hasAd(AdType.VIDEO)) {
                            clickAd(() -> {
                                // rewarded: unlock the color
                                item.setState(1);
                                viewHolder.typeIcon.setBackgroundResource(0);
                                viewHolder.typeIcon.setVisibility(View.GONE);
                                clickItem(viewHolder, position, gradient);
                                return null;
                            });
                        } else {
                            new NoVideoDialog(mContext).show();
                        }
                    }
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // There is only one view type, so the cast in onBindViewHolder always holds.
            return new ColorViewHolder(parent);
        }

        private ColorAdapter(List<ColorStateBean> list) {
            this.list = list;
        }

        private class ColorViewHolder extends RecyclerView.ViewHolder {
            GradientView gradientView;
            ImageView typeIcon;

            private ColorViewHolder(ViewGroup parent) {
                super(LayoutInflater.from(mContext).inflate(R.layout.item_bg_color, parent, false));
                gradientView = itemView.findViewById(R.id.gv_bg_color);
                typeIcon = itemView.findViewById(R.id.iv_type);
            }
        }
    }
}
