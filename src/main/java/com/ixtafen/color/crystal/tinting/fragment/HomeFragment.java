/*
 * Drives the home screen: a grid RecyclerView of home items plus two horizontal theme strips, each
 * optionally wrapped in a NativeAdWrapAdapter when AdUtils reports list ads enabled. The data
 * lists come from the host's MainIView in onInitView, which must run before onLazyData, the scroll
 * callback and the strip setup methods, since those use the adapters it creates. Because wrapped
 * adapters interleave ad cells, every click and refresh converts between list indexes and adapter
 * positions, using the plain index whenever the matching wrapper field is null. The host reaches
 * this fragment through OnHomeFragmentAgent after onInitListener registers it, and onDetach
 * unregisters it.
 */
package com.ixtafen.color.crystal.tinting.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.adapter.HomeAdapter;
import com.ixtafen.color.crystal.tinting.adapter.MoreThemeAdapter;
import com.ixtafen.color.crystal.tinting.adapter.TopBannerAdapter;
import com.ixtafen.color.crystal.tinting.base.fragment.BaseV4Fragment;
import com.ixtafen.color.crystal.tinting.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.tinting.game.ui.anim.OnDrawableStateListener;
import com.ixtafen.color.crystal.tinting.listener.MainIView;
import com.ixtafen.color.crystal.tinting.listener.OnHomeFragmentAgent;
import com.ixtafen.color.crystal.tinting.model.HomeInfoBean;
import com.ixtafen.color.crystal.tinting.model.SvgListInfoBean;
import com.ixtafen.color.crystal.tinting.utils.AdUtils;
import com.ixtafen.color.crystal.tinting.utils.AppUtil;
import com.ixtafen.color.crystal.tinting.utils.GameResUpdateUtil;
import com.ixtafen.nativead.NativeAdWrapAdapter;
import com.zaldelia.utils.ScreenUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HomeFragment extends BaseV4Fragment implements OnHomeFragmentAgent, HomeAdapter.OnHomeAdapterListener, TopBannerAdapter.OnClickTopThemeListener, MoreThemeAdapter.OnClickOldThemeListener {
    /**
     * Horizontal gap, 8 dp converted to pixels, placed before the first card of each theme strip.
     */
    public final static int THEME_SPACING = (int) ScreenUtils.dip2px(8);
    /**
     * Grid column count: 3 when ScreenUtils.isPad() is true, else 2; it is also the span that
     * full-row items take.
     */
    public final static int SPAN_COUNT = ScreenUtils.isPad() ? 3 :2;
    /**
     * Pixel gap used by GridSpacingDecoration and subtracted twice from the screen width when
     * sizing list ads.
     */
    public final static int SPACING = (int) ScreenUtils.dip2px(8);
    /**
     * Set only when the attaching context implements MainIView; the click and registration paths
     * skip their work while it is null.
     */
    private MainIView mMainIView;
    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerNew;
    private RecyclerView mRecyclerOld;
    private TopBannerAdapter mThemeNewestAdapter;
    private MoreThemeAdapter mThemeOldAdapter;
    private HomeAdapter mHomeAdapter;
    /**
     * List references read from MainIView in onInitView; every position lookup in this class
     * indexes into these same references.
     */
    private List<HomeInfoBean> mHomeList;
    private List<ThemeInfoBean> mThemeNewestList;
    private List<ThemeInfoBean> mThemeOldList;
    private List<ThemeInfoBean> mThemeAllList;
    /**
     * Ad wrappers, each null until built and left null while list ads are off; null means adapter
     * positions equal list indexes.
     */
    private NativeAdWrapAdapter mAdListAdapter;
    private NativeAdWrapAdapter mAdThemeNewestAdapter;
    private NativeAdWrapAdapter mAdThemeOldAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainIView) {
            mMainIView = (MainIView) context;
        }
    }

    @Override
    public void onClickItem(int position) {
        if (mMainIView == null) {
            return;
        }
        // The position here is a list index, and only TYPE_LIST_CONTENT rows open an image; any
        // other row type returns here.
        if (mHomeList.get(position).type != HomeInfoBean.TYPE_LIST_CONTENT) {
            return;
        }

        SvgListInfoBean svgInfoBean = (SvgListInfoBean) mHomeList.get(position).object;
        // Prefers imagePath and falls back to srcImagePath when imagePath is null or empty, since
        // TextUtils.isEmpty covers both.
        String srcImagePath = TextUtils.isEmpty(svgInfoBean.imagePath) ? svgInfoBean.srcImagePath : svgInfoBean.imagePath;

        // Converts the list index to the wrapped adapter's position so the holder lookup finds the
        // on-screen cell; with ads off, list index 7 stays 7.
        int adapterPosition = mAdListAdapter == null ? position : mAdListAdapter.fromChildAdapterPosition(position);
        int[] positionHolderImageInfo = mHomeAdapter.getPositionHolderImageInfo(mRecyclerView, adapterPosition);

        // The listener hides the grid cell's image while the host shows its drawable and makes it
        // visible again on dismiss, using the position the host passes back.
        mMainIView.onClickSvgInfo("home",
                svgInfoBean.imageCode,
                svgInfoBean.path,
                srcImagePath,
                svgInfoBean.configCode,
                svgInfoBean.isBuy,
                svgInfoBean.canVideo,
                svgInfoBean.isFree,
                adapterPosition,
                positionHolderImageInfo, new OnDrawableStateListener() {
                    @Override
                    public void onShowDrawable(int position) {
                        mHomeAdapter.notifyImageVisibility(mRecyclerView, position, View.INVISIBLE);
                    }

                    @Override
                    public void onDismissDrawable(int position) {
                        mHomeAdapter.notifyImageVisibility(mRecyclerView, position, View.VISIBLE);
                    }
                });
    }

    @Override
    public void onClickOldThemeItem(int position) {
        if (mMainIView != null) {
            ThemeInfoBean infoBean = mThemeOldList.get(position);

            // Same index-to-adapter-position mapping as the grid, done against the old-theme
            // wrapper.
            int adapterPosition = mAdThemeOldAdapter == null ? position : mAdThemeOldAdapter.fromChildAdapterPosition(position);
            // Color.parseColor throws IllegalArgumentException for an unparseable string, so each
            // theme's bgColor must be a valid color.
            mMainIView.onClickThemeInfo(infoBean.code, infoBean.img, infoBean.nameLanguage,
                    Color.parseColor(infoBean.bgColor),
                    mThemeOldAdapter.getPositionHolderImageInfo(mRecyclerOld, adapterPosition));
        }
    }

    @Override
    public void onClickTopThemeItem(int position) {
        if (mMainIView != null) {
            ThemeInfoBean infoBean = mThemeNewestList.get(position);
            // Maps against the newest-theme wrapper, so the holder lookup in mRecyclerNew matches
            // the on-screen card.
            int adapterPosition = mAdThemeNewestAdapter == null ? position : mAdThemeNewestAdapter.fromChildAdapterPosition(position);
            mMainIView.onClickThemeInfo(infoBean.code, infoBean.img, infoBean.nameLanguage,
                    Color.parseColor(infoBean.bgColor),
                    mThemeNewestAdapter.getPositionHolderImageInfo(mRecyclerNew, adapterPosition));
        }
    }

    @Override
    public void onClickTopic() {
        if (mMainIView != null) {
            mMainIView.onShowTopic();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters from the host so it stops sending agent calls to a detached fragment.
        if (mMainIView != null) {
            mMainIView.setOnHomeFragmentAgent(null);
        }
    }

    @Override
    protected void onFindView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewHome);
    }

    @Override
    protected void onInitListener() {
        // Registers this fragment as the host's agent so the host can drive strip setup and
        // refresh calls.
        if (mMainIView != null) {
            mMainIView.setOnHomeFragmentAgent(this);
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image downloading in the adapter is enabled only while the list is idle, and
                // reaching idle also requests missing SVG files for the visible rows.
                mHomeAdapter.setDownloadImg(newState == RecyclerView.SCROLL_STATE_IDLE);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addDownloadImg();
                }
            }
        });
    }

    @Override
    public void onInitNewestRecyclerView(@NotNull RecyclerView recyclerView) {
        // Runs setup once per RecyclerView instance: a second PagerSnapHelper on the same view
        // would throw IllegalStateException because a fling listener is already set, and
        // decorations would stack.
        if (mRecyclerNew != recyclerView) {
            mRecyclerNew = recyclerView;

            // Snaps the horizontal strip so it settles on one card at a time.
            PagerSnapHelper helper = new PagerSnapHelper();
            helper.attachToRecyclerView(recyclerView);

            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new NewestThemeSpacingDecoration());
            if (AdUtils.INSTANCE.isShowListAD()) {
                // The wrapper is built once and reused if the host hands over a new RecyclerView;
                // its ad cells are ITEM_WIDTH plus 12 dp wide and fill the strip's height.
                if (mAdThemeNewestAdapter == null) {
                    RecyclerView.LayoutParams adLayoutParams = new RecyclerView.LayoutParams((int) (TopBannerAdapter.ITEM_WIDTH + ScreenUtils.dip2px(12)), RecyclerView.LayoutParams.MATCH_PARENT);
                    mAdThemeNewestAdapter = new NativeAdWrapAdapter.Builder(getActivity(), mThemeNewestAdapter, R.layout.home_top_banner_ad)
                            .topBanner()
                            .adLayoutParams(adLayoutParams)
                            .create();
                }
                recyclerView.setAdapter(mAdThemeNewestAdapter);
            } else {
                recyclerView.setAdapter(mThemeNewestAdapter);
            }
        }
    }

    @Override
    public void onInitOldRecyclerView(@NotNull RecyclerView recyclerView) {
        // Same once-per-view guard as the newest strip, but without a snap helper.
        if (mRecyclerOld != recyclerView) {
            mRecyclerOld = recyclerView;
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new OldThemeSpacingDecoration());

            if (AdUtils.INSTANCE.isShowListAD()) {
                if (mAdThemeOldAdapter == null) {
                    // Ad cells here are ITEM_WIDTH plus 16 dp wide and fill the strip's height.
                    RecyclerView.LayoutParams adLayoutParams = new RecyclerView.LayoutParams((int) (MoreThemeAdapter.ITEM_WIDTH + ScreenUtils.dip2px(16)), RecyclerView.LayoutParams.MATCH_PARENT);
                    mAdThemeOldAdapter = new NativeAdWrapAdapter.Builder(getActivity(), mThemeOldAdapter, R.layout.item_home_more_theme_ad).adLayoutParams(adLayoutParams).create();
                }
                recyclerView.setAdapter(mAdThemeOldAdapter);
            } else {
                recyclerView.setAdapter(mThemeOldAdapter);
            }
        }
    }

    @Override
    protected void onInitView() {
        // Reads the shared lists from the host; they must be set before any adapter or position
        // lookup below uses them.
        mHomeList = mMainIView.getHomeList();
        mThemeAllList = mMainIView.getThemeAllList();
        mThemeNewestList = mMainIView.getThemeNewestList();
        mThemeOldList = mMainIView.getThemeOldList();

        GridLayoutManager layoutManager = new GridLayoutManager(mContext, SPAN_COUNT);
        mRecyclerView.addItemDecoration(new GridSpacingDecoration());

        mRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Grid positions include ad cells when the wrapper exists: ads take one column,
                // and other positions are converted to list indexes before the type check.
                if (mAdListAdapter != null) {
                    if (mAdListAdapter.isAd(position)) {
                        return 1;
                    }
                    position = mAdListAdapter.toChildAdapterPosition(position);
                }
                // These item types fill the whole row
                if (mHomeList.get(position).type == HomeInfoBean.TYPE_TOP_BANNER
                        || mHomeList.get(position).type == HomeInfoBean.TYPE_LIST_TITLE
                        || mHomeList.get(position).type == HomeInfoBean.TYPE_OLD_THEME
                        || mHomeList.get(position).type == HomeInfoBean.TYPE_OLD_THEME_TITLE) {
                    return SPAN_COUNT;
                }
                // Every other type, content rows included, takes one column, so SPAN_COUNT of them
                // share a row.
                return 1;
            }
        });

        // Adapters are created here but attached later: the grid's in onLazyData, the strips' in
        // onInitNewestRecyclerView and onInitOldRecyclerView.
        mHomeAdapter = new HomeAdapter(mContext, mHomeList, this);

        mThemeNewestAdapter = new TopBannerAdapter(mContext, mThemeNewestList, this);
        mThemeOldAdapter = new MoreThemeAdapter(mContext, mThemeOldList, this);
    }

    @Override
    protected void onLazyData() {
        // Picks the grid adapter: the ad wrapper when list ads are on, otherwise the plain
        // HomeAdapter.
        if (AdUtils.INSTANCE.isShowListAD()) {
            if (mAdListAdapter == null) {
                // Ad cells are square and one column wide: screen width minus SPACING on both
                // edges, divided by SPAN_COUNT. For example, 1080 px wide, SPACING 24 px and 2
                // columns give (1080 - 48) / 2 = 516 px.
                int spacing = ScreenUtils.getScreenWidth() - SPACING * 2;
                int sizeWidth = spacing / SPAN_COUNT;
                RecyclerView.LayoutParams adLayoutParams;
                adLayoutParams = new RecyclerView.LayoutParams(sizeWidth, sizeWidth);
                mAdListAdapter = new NativeAdWrapAdapter.Builder(getActivity(), mHomeAdapter, R.layout.item_home_default_ad)
                        .adLayoutParams(adLayoutParams)
                        .startOffset(5)
                        .create();
            }
            mRecyclerView.setAdapter(mAdListAdapter);
        } else {
            mRecyclerView.setAdapter(mHomeAdapter);
        }
    }

    @Override
    public void onNotifyItem(int position) {
        // Skips the notify while the RecyclerView is computing layout, where notifying throws
        // IllegalStateException, or while it scrolls; a skipped update is not queued here.
        if (!mRecyclerView.isComputingLayout() && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            mHomeAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onNotifyItemImage(int position) {
        // Passes the converted adapter position alongside the original list index.
        int adapterPosition = mAdListAdapter == null ? position : mAdListAdapter.fromChildAdapterPosition(position);
        mHomeAdapter.upHolderImage(mRecyclerView, adapterPosition, position);
    }

    @Override
    public void onNotifyThemeList() {
        // Redraws both theme strips from their lists.
        mThemeNewestAdapter.notifyDataSetChanged();
        mThemeOldAdapter.notifyDataSetChanged();
    }

    @Override
    public void onThemeImageUp(@NotNull String name) {
        // Searches the newest strip first and the old strip only when nothing matched there; in
        // each list only the first theme with that name is refreshed. A strip whose RecyclerView
        // is not set up yet is skipped, and each theme's name must be non-null for equals.
        boolean find = false;

        if (mRecyclerNew != null) {
            int position = 0;
            for (ThemeInfoBean infoBean : mThemeNewestList) {
                if (infoBean.name.equals(name)) {
                    find = true;
                    int adapterPosition = mAdThemeNewestAdapter == null ? position : mAdThemeNewestAdapter.fromChildAdapterPosition(position);
                    mThemeNewestAdapter.upHolderImage(mRecyclerNew, adapterPosition, position);
                    break;
                }
                position++;
            }
        }

        if (!find && mRecyclerOld != null) {
            int position = 0;
            for (ThemeInfoBean infoBean : mThemeOldList) {
                if (infoBean.name.equals(name)) {
                    int adapterPosition = mAdThemeOldAdapter == null ? position : mAdThemeOldAdapter.fromChildAdapterPosition(position);
                    mThemeOldAdapter.upHolderImage(mRecyclerOld, adapterPosition, position);
                    break;
                }
                position++;
            }
        }
    }

    @Override
    public void onUpdateAll() {
        // Full grid refresh through the inner HomeAdapter.
        mHomeAdapter.notifyDataSetChanged();
    }

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgm_home, container, false);
    }
    /**
     * Maps a grid adapter position back to a list index; returns it unchanged when list ads are
     * off.
     */
    private int getRealPosition(int position) {
        return mAdListAdapter != null ? mAdListAdapter.toChildAdapterPosition(position) : position;
    }

    /**
     * Requests SVG downloads for the visible content rows whose isSvgFileExist flag is false.
     */
    private void addDownloadImg() {
        if (mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
            int startPosition = layoutManager.findFirstVisibleItemPosition();
            int endPosition = layoutManager.findLastVisibleItemPosition();
            // The bound includes the last visible position. With nothing visible, both finders
            // return NO_POSITION (-1), which gives one pass with -1 that the range check rejects
            // when ads are off.
            for (int i = startPosition; i < endPosition + 1; i++) {
                int realPosition = getRealPosition(i);
                // Index 0 is excluded, along with anything at or past the end of the list.
                if (realPosition > 0 && realPosition < mHomeList.size()) {
                    HomeInfoBean infoBean = mHomeList.get(realPosition);
                    if (infoBean.type == HomeInfoBean.TYPE_LIST_CONTENT) {
                        SvgListInfoBean svgInfoBean = (SvgListInfoBean) infoBean.object;
                        if (!svgInfoBean.isSvgFileExist) {
                            // The download uses the code mapped by AppUtil.getRealSvgCode rather
                            // than imageCode directly.
                            String realSvgCode = AppUtil.INSTANCE.getRealSvgCode(svgInfoBean.imageCode);
                            GameResUpdateUtil.downloadSvgFile(realSvgCode, svgInfoBean.name);

                        }
                    }
                }
            }
        }

    }

    /**
     * Spacing for gridded cells; positions before the first gridded cell get no offset.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getChildLayoutPosition(view);
            // The number of leading full-row items depends on the total theme count: 4 when there
            // are more than 5 themes, else 2. These are layout positions, so ad cells count too.
            int startPosition = mThemeAllList.size() > 5 ? 4 : 2;
            if (position > startPosition - 1) {
                // Rebases so the first gridded cell is 1. For example, with more than 5 themes and
                // SPAN_COUNT 2: position 4 becomes 1 (top gap, left SPACING), 5 becomes 2 (top
                // gap, right SPACING), and 6 becomes 3 (left SPACING, no top gap).
                position = position - startPosition + 1;
                // Only the first SPAN_COUNT gridded cells get a top gap of half SPACING.
                if (position < SPAN_COUNT + 1) {
                    outRect.top = SPACING / 2;
                }

                // Column is found by remainder: 1 means the first column and 0 the last; any other
                // remainder is a middle column in a 3-column layout, which gets half SPACING on
                // the left.
                if (position % SPAN_COUNT == 1) {
                    outRect.left = SPACING;
                } else if (position % SPAN_COUNT == 0) {
                    outRect.right = SPACING;
                } else {
                    outRect.left = SPACING / 2;
                }
            }
        }
    }

    /**
     * Adds THEME_SPACING before the first card of the old-theme strip only; other cards get no
     * offset.
     */
    private class OldThemeSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            if (position == 0) {
                outRect.left = THEME_SPACING;
            }
        }
    }

    /**
     * Same leading gap as the old-theme strip, applied to the newest strip.
     */
    private class NewestThemeSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            if (position == 0) {
                outRect.left = THEME_SPACING;
            }
        }
    }
}
