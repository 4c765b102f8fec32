/*
 * Manages a theme list panel that is inflated from a ViewStub on the first showTopic call and
 * slides in from the right. initView wires a two-column grid whose adapter is AllThemeAdapter,
 * wrapped in a NativeAdWrapAdapter when list ads are enabled. It also wires a top shadow that
 * follows scrolling and a close button. Item clicks come back through onClickItem and are
 * forwarded to MainIView. closeTopic slides the panel out and then calls
 * MainIView.onShowInterstitial. The fields set by initView stay null until showTopic has inflated
 * the panel.
 */
package com.ixtafen.color.crystal.tinting.game.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.adapter.AllThemeAdapter;
import com.ixtafen.color.crystal.tinting.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.tinting.listener.MainIView;
import com.ixtafen.color.crystal.tinting.listener.OnItemClickListener;
import com.ixtafen.color.crystal.tinting.utils.AdUtils;
import com.ixtafen.color.crystal.tinting.utils.MusicUtil;
import com.ixtafen.nativead.NativeAdWrapAdapter;
import com.zaldelia.utils.AssertUtil;
import com.zaldelia.utils.ScreenUtils;

import java.util.List;

public class TopicView implements OnItemClickListener {

    public static final int SPAN_COUNT = 2;
    /**
     * Computed once, when the class loads, from ScreenUtils.dip2px(8). It is used both as the grid
     * edge spacing and as the shadow threshold.
     */
    public static final int SPACE = (int) ScreenUtils.dip2px(8);
    private final Activity mActivity;
    private final List<ThemeInfoBean> mImageGroupList;
    private final MainIView mMainIView;
    private ViewStub mViewStub;
    private AllThemeAdapter mAdapter;
    private View mViewStubAl;
    private RecyclerView mRecyclerView;
    /**
     * Built at most once and reused. While it is null, item positions are used without remapping.
     */
    private NativeAdWrapAdapter mAdAdapter;

    public TopicView(Activity mActivity, List<ThemeInfoBean> mImageGroupList, MainIView mMainIView) {
        this.mActivity = mActivity;
        this.mImageGroupList = mImageGroupList;
        this.mMainIView = mMainIView;
    }

    private void initView() {
        mViewStubAl = mActivity.findViewById(R.id.vs_al_topic);
        mRecyclerView = mActivity.findViewById(R.id.rv_topic);
        View topicShadow = mActivity.findViewById(R.id.view_topic_shadow);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The shadow appears only after the content has scrolled more than two SPACE
                // units. For example, if SPACE is 24, it shows once the scroll offset passes 48.
                topicShadow.setVisibility(recyclerView.computeVerticalScrollOffset() > SPACE * 2 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        mActivity.findViewById(R.id.aiv_close).setOnClickListener(v -> {
            closeTopic();
        });
        mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity,SPAN_COUNT));
        mAdapter = new AllThemeAdapter(mActivity, mImageGroupList, this);
        if (AdUtils.INSTANCE.isShowListAD()) {
            if (mAdAdapter == null) {
                // Example: if dip2px(12) returns 36, SPACE is 24 and the screen width is 1080,
                // then space is 72, itemWidth is (1080-48-72)/2 = 480, itemHeight is 600 and the
                // ad layout width is 480+36 = 516, or 480 on a pad.
                float space = ScreenUtils.dip2px(12) * 2;
                int itemWidth = (int) ((ScreenUtils.getScreenWidth() - SPACE * 2 - space) / 2);
                int itemHeight= itemWidth * 5 / 4;
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams((int) (itemWidth + ScreenUtils.dip2px(ScreenUtils.isPad() ? 0 :12)), itemHeight);
                mAdAdapter = new NativeAdWrapAdapter.Builder(mActivity, mAdapter, R.layout.item_topic_content_ad)
                        .adLayoutParams(params)
                        .create();
            }
            mRecyclerView.setAdapter(mAdAdapter);
        } else {
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Returns true whenever the panel is visible, even when no new exit starts. It returns false
     * before the first showTopic or once the panel is GONE.
     */
    public boolean closeTopic() {
        if (mViewStubAl != null && mViewStubAl.getVisibility() == View.VISIBLE) {
            // Skips starting an exit while any animation is still running, including the 380 ms
            // enter animation, so rapid calls do not restart the slide.
            if (mViewStubAl.getAnimation() == null || mViewStubAl.getAnimation().hasEnded()) {
                MusicUtil.INSTANCE.playOpen();
                Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.exit_to_right);
                animation.setDuration(380);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {
                    }

                    @Override public void onAnimationEnd(Animation animation) {
                        // The panel is hidden only after the slide finishes. Clearing the
                        // animation makes getAnimation return null, so the next close passes the
                        // guard.
                        mViewStubAl.setVisibility(View.GONE);
                        mViewStubAl.clearAnimation();
                        mMainIView.onShowInterstitial();
                    }

                    @Override public void onAnimationRepeat(Animation animation) {

                    }
                });
                mViewStubAl.startAnimation(animation);
            }
            return true;
        }
        return false;
    }

    public boolean isShowing() {
        return mViewStubAl.getVisibility() == View.VISIBLE;
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClickItem(int position) {
        // With an ad wrapper, the position goes through mAdAdapter.fromChildAdapterPosition before
        // it is used to find the view holder. Otherwise the position is used unchanged.
        int childItem = mAdAdapter == null ? position : mAdAdapter.fromChildAdapterPosition(position);
        ThemeInfoBean themeInfoBean = mImageGroupList.get(position);
        mMainIView.onClickThemeInfo(themeInfoBean.code, themeInfoBean.img, themeInfoBean.nameLanguage, Color.parseColor(themeInfoBean.bgColor), mAdapter.getPositionHolderImageInfo(mRecyclerView, childItem));
    }

    /**
     * The first call inflates the stub and builds the panel. Later calls only make the stub and
     * panel visible again. Every call that reaches the animation slides the panel in over 380 ms.
     */
    public void showTopic() {
        if (mViewStub == null) {
            // If the activity is already destroyed on the first call, nothing is inflated,
            // mViewStubAl stays null, and the early return below skips the animation.
            if (!AssertUtil.activityDestroy(mActivity)) {
                mViewStub = mActivity.findViewById(R.id.vs_topic);
                mViewStub.setVisibility(View.VISIBLE);
                initView();
            }
        } else {
            mViewStub.setVisibility(View.VISIBLE);
            mViewStubAl.setVisibility(View.VISIBLE);
        }
        if (mViewStubAl == null) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.enter_from_right);
        animation.setDuration(380);
        mViewStubAl.startAnimation(animation);
    }

    /**
     * Scans the list in order and stops at the first theme whose name equals the argument. It
     * marks that theme as having its image and asks the adapter to refresh that one holder. If no
     * name matches, nothing changes.
     */
    public void upThemeImage(String theme) {
        int i = 0;
        for (ThemeInfoBean themeInfoBean : mImageGroupList) {
            if (themeInfoBean.name.equals( theme)) {
                themeInfoBean.isExistImg =true;
                // i counts the index in mImageGroupList. It is remapped through the ad wrapper,
                // when one exists, to locate the holder, while the unmapped index is also passed
                // on.
                int childItem = mAdAdapter == null ? i : mAdAdapter.fromChildAdapterPosition(i);
                mAdapter.upHolderImage(mRecyclerView, childItem, i);
                break;
            }
            i++;
        }
    }

}
