/*
 * Shows one theme's pictures as an in-page dialog. show sets the header title, colour and image,
 * and loadData reads the theme's image entries, merges each with any saved play record and local
 * files, and lists them in a grid. When the tapped image's screen location is known, entering and
 * leaving move a copy of the header image between that spot and the header while the list fades;
 * leaving then also asks MainIView for an interstitial. Item taps go to MainIView with the cell's
 * position and image info. deleteSvgInfo and the up methods patch one row of mThemeInfoList and
 * refresh its cell, so onFindView and onInitView must have run before they or show are called.
 */
package com.ixtafen.color.crystal.tinting.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.adapter.ThemeInfoAdapter;
import com.ixtafen.color.crystal.tinting.base.view.FakeView;
import com.ixtafen.color.crystal.tinting.database.dao.PlayInfoHelper;
import com.ixtafen.color.crystal.tinting.database.dao.SvgInfoHelper;
import com.ixtafen.color.crystal.tinting.database.obj.PlayInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.tinting.game.ui.anim.OnDrawableStateListener;
import com.ixtafen.color.crystal.tinting.game.ui.anim.ViewAnimationUtils;
import com.ixtafen.color.crystal.tinting.game.ui.animator.AnimatorListenerImp;
import com.ixtafen.color.crystal.tinting.game.utils.StatisticalUtils;
import com.ixtafen.color.crystal.tinting.listener.MainIView;
import com.ixtafen.color.crystal.tinting.listener.OnItemClickListener;
import com.ixtafen.color.crystal.tinting.model.SvgListInfoBean;
import com.ixtafen.color.crystal.tinting.utils.AdUtils;
import com.ixtafen.color.crystal.tinting.utils.AppUtil;
import com.ixtafen.color.crystal.tinting.utils.EWPathUtil;
import com.ixtafen.color.crystal.tinting.utils.GameResUpdateUtil;
import com.ixtafen.color.crystal.tinting.utils.GameResUtil;
import com.ixtafen.color.crystal.tinting.utils.MusicUtil;
import com.ixtafen.nativead.NativeAdWrapAdapter;
import com.zaldelia.utils.GlideUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.WindowUtil;
import com.zaldelia.utils.rxjava.RxJavaCreate;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

/**
 * Item clicks from ThemeInfoAdapter arrive through onClickItem; all other callers reach the dialog
 * through show, dismiss and the row update methods.
 */
public class ThemeInfoDialog extends FakeView implements OnItemClickListener {

    /**
     * Grid columns: 3 when ScreenUtils reports a pad, else 2; row 0 spans all of them (see
     * onInitView).
     */
    public static final int SPAN_COUNT = ScreenUtils.isPad() ? 3 : 2;
    public static final int SPACING = (int) ScreenUtils.dip2px(14);

    /**
     * Receives item clicks and the interstitial request, and supplies the theme list that show
     * searches.
     */
    private final MainIView mMainIView;
    private RecyclerView mRv;
    /**
     * Code of the theme on screen; show skips reloading when called again with the same code, and
     * loadData uses it to drop late results.
     */
    private String mThemeName;
    /**
     * The theme's name (key), looked up from the code that show receives.
     */
    private String mThemeKey;
    private CharSequence mThemeTitle;
    private String mImagePath;
    /**
     * Screen location of the tapped image, passed to the move animation; null disables the move in
     * showAnimation.
     */
    private int[] mImageOutLocationInfo;
    private List<SvgListInfoBean> mThemeInfoList;
    private ThemeInfoAdapter mThemeInfoAdapter;
    private AppCompatImageView mAIVTheme;
    private CollapsingToolbarLayout mToolbarLayout;
    private AppBarLayout mAppBarLayout;
    private AppCompatImageView mAIVAnim;
    private NativeAdWrapAdapter mAdAdapter;

    public ThemeInfoDialog(@NonNull Context context, @NotNull ViewGroup parent, MainIView mainIView) {
        super(context, parent);
        mMainIView = mainIView;
    }

    private void loadData(String themeName) {
        new RxJavaCreate<List<SvgListInfoBean>>() {

            @Override
            public void subscribe(ObservableEmitter<List<SvgListInfoBean>> emitter) throws JSONException {
                super.subscribe(emitter);
                // Each stored entry of the group becomes one row; updateHomeConfig fills the row
                // from the entry, its play record and local files.
                List<SvgInfoBean> data = SvgInfoHelper.getInstance().getImageGroupsByGroupCode(themeName);
                // When the group has no entries nothing is emitted, so onNext does not run and
                // mThemeInfoList keeps its previous rows.
                if (data != null && data.size() > 0) {
                    List<SvgListInfoBean> svgItems = new ArrayList<>();
                    for (SvgInfoBean bean : data) {
                        SvgListInfoBean scanDialogBean = new SvgListInfoBean();
                        updateHomeConfig(bean, scanDialogBean);
                        svgItems.add(scanDialogBean);
                    }
                    emitter.onNext(svgItems);
                }
                emitter.onComplete();
            }

            @Override
            public void onNext(List<SvgListInfoBean> list) {
                super.onNext(list);
                // Results for a theme other than the current one are dropped.
                if (themeName.equals(mThemeName)) {
                    mThemeInfoList.clear();
                    mThemeInfoList.addAll(list);
                    mThemeInfoAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    private void loadImage(Object image) {
        // The header image and the animated copy get the same source, so the copy matches the
        // header when they swap at the end of the move.
        GlideUtil glideUtil = GlideUtil.INSTANCE;
        glideUtil.load(getMContext(), image, mAIVTheme, 0);
        glideUtil.load(getMContext(), image, mAIVAnim, 0);
    }

    private void showAnimation(boolean isEntering) {
        // Returns while a move animation is still running, so repeated close taps or a quick
        // reopen don't start a second one on top.
        if (mAIVAnim.getAnimation() != null && !mAIVAnim.getAnimation().hasEnded()) {
            return;
        }

        mAppBarLayout.setExpanded(true, true);
        // Without the tapped image's location there is no move animation. Exiting then dismisses
        // at once, and entering shows the header image and title at once.
        if (mImageOutLocationInfo != null) {
            mAIVTheme.setVisibility(View.INVISIBLE);
            mAIVAnim.setVisibility(View.VISIBLE);
            // The list is hidden for the enter move and shown again by the 500 ms fade started
            // below.
            if (isEntering) mRv.setVisibility(View.GONE);
            Animation animation = ViewAnimationUtils.INSTANCE.getViewMoveAnimation(isEntering, mImageOutLocationInfo, mAIVAnim, mAIVTheme);
            animation.setDuration(500);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new AnimatorListenerImp() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    // On entering, the title appears only once the copy has reached the header; on
                    // leaving it is cleared.
                    mToolbarLayout.setTitle(isEntering ? mThemeTitle : "");
                    if (isEntering) {
                        mAIVTheme.setVisibility(View.VISIBLE);
                        mAIVAnim.setVisibility(View.GONE);
                    } else {
                        // Dismissal is posted 10 ms later rather than run inside the animation
                        // callback.
                        mToolbarLayout.postDelayed(this::dismissDialog, 10);
                        mMainIView.onShowInterstitial();
                    }

                }

                private void dismissDialog() {
                    ThemeInfoDialog.super.dismiss();
                }

            });
            mAIVAnim.startAnimation(animation);

            // The list fades out in 150 ms when leaving, well before the 500 ms move ends; on
            // entering it fades and slides in over the same 500 ms as the move.
            if (!isEntering) startRecyclerAnimation(false, 150);
            else startRecyclerAnimation(true, 500);
        } else if (isEntering) {
            mAIVTheme.setVisibility(View.VISIBLE);
            mToolbarLayout.setTitle(mThemeTitle);
        } else {
            super.dismiss();
        }

    }

    private void startRecyclerAnimation(boolean isEntering, long duration) {
        // false keeps each child's own interpolator: linear for the fade, decelerate for the slide
        // added below.
        AnimationSet recyclerAnimationSet = new AnimationSet(false);
        Animation alphaAnimation = new AlphaAnimation(isEntering ? 0f : 1f, isEntering ? 1f : 0f);
        recyclerAnimationSet.addAnimation(alphaAnimation);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        recyclerAnimationSet.setAnimationListener(new AnimatorListenerImp() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Visible at the start so the fade-in can be seen after showAnimation set the list
                // to GONE.
                mRv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After a fade-out the list stays GONE instead of snapping back to full opacity.
                if (!isEntering) mRv.setVisibility(View.GONE);
            }

        });
        recyclerAnimationSet.setDuration(duration);
        if (isEntering) {
            Animation moveAnimation = AnimationUtils.loadAnimation(getMContext(), R.anim.enter_from_bottom);
            moveAnimation.setInterpolator(new DecelerateInterpolator());
            recyclerAnimationSet.addAnimation(moveAnimation);
        }
        mRv.startAnimation(recyclerAnimationSet);
    }

    private void updateHomeConfig(SvgInfoBean svgInfoBean, SvgListInfoBean svgListInfoBean) {
        // The play record, if any, gives the coloured progress image and config code; with none,
        // both stay null and the row shows srcImagePath.
        PlayInfoBean dbGameConfig = PlayInfoHelper.getInstance().getGameConfigByImgCode(svgInfoBean.code);
        if (dbGameConfig != null) {
            svgListInfoBean.imagePath = dbGameConfig.indexPath;
            svgListInfoBean.configCode = dbGameConfig.code;
        }
        svgListInfoBean.isSvgFileExist = new File(svgInfoBean.path).exists();
        String realCode = AppUtil.INSTANCE.getRealSvgCode(svgInfoBean.code);
        String filePath = EWPathUtil.getGameResImagePath(getMContext(), realCode + ".png");
        // Prefers the downloaded PNG named by the real code, for example <real code>.png in the
        // game resource folder; when that file is missing the entry's indexPath is used.
        svgListInfoBean.srcImagePath = !new File(filePath).exists() ? svgInfoBean.indexPath : filePath;
        svgListInfoBean.imageCode = svgInfoBean.code;
        svgListInfoBean.path = svgInfoBean.path;
        // type 0: free, type 2: unlockable by video; state 1: bought
        svgListInfoBean.isFree = svgInfoBean.type == 0;
        svgListInfoBean.canVideo = svgInfoBean.type == 2;
        svgListInfoBean.isBuy = svgInfoBean.state == 1;
        svgListInfoBean.name = svgInfoBean.name;
    }

    @Override
    public void dismiss() {
        MusicUtil.INSTANCE.playClose();
        // A zero size means the image views are not laid out yet, so there is nothing to animate
        // and the dialog closes at once; the close sound plays either way.
        if (mAIVAnim.getWidth() == 0 || mAIVAnim.getHeight() == 0 || mAIVTheme.getWidth() == 0 || mAIVTheme.getHeight() == 0)
            super.dismiss();
        else showAnimation(false);
    }

    public boolean deleteSvgInfo(String imageCode) {
        // Counts rows before the match; at the match it equals the row's list index.
        int count = 0;
        boolean isFindTarget = false;
        for (SvgListInfoBean bean : mThemeInfoList) {
            if (!bean.imageCode.equals(imageCode)) {
                count++;
                continue;
            }

            isFindTarget = true;
            // Clearing the play fields makes the row fall back to srcImagePath, as onClickItem
            // does when imagePath is empty.
            bean.configCode = null;
            bean.imagePath = null;
            StatisticalUtils.uMengEvent(getMContext(), "delete_svg", "name", new File(bean.path).getName());
            break;
        }

        if (isFindTarget) {
            int pos = count;
            // When list ads are shown, the list index is converted with
            // mAdAdapter.fromChildAdapterPosition, and that result is the position passed to
            // upHolderImage together with the list index.
            if (mAdAdapter != null) pos = mAdAdapter.fromChildAdapterPosition(pos);
            mThemeInfoAdapter.upHolderImage(mRv, pos, count);
        }

        return isFindTarget;
    }

    public void notifyAllSvgInfo() {
        mThemeInfoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickItem(int pos) {
        // Positions at or beyond the list size are ignored.
        if (pos < mThemeInfoList.size()) {
            SvgListInfoBean scanDialogBean = mThemeInfoList.get(pos);
            // The played image is used when the row has one; otherwise the source image.
            String imagePath = TextUtils.isEmpty(scanDialogBean.imagePath) ? scanDialogBean.srcImagePath : scanDialogBean.imagePath;
            int currPos = pos;
            if (mAdAdapter != null) currPos = mAdAdapter.fromChildAdapterPosition(currPos);
            // Image info for the cell at that converted position, passed on to MainIView along
            // with it.
            int[] imageInfo = mThemeInfoAdapter.getPositionHolderImageInfo(mRv, currPos);
            mMainIView.onClickSvgInfo("theme", scanDialogBean.imageCode, scanDialogBean.path, imagePath, scanDialogBean.configCode, scanDialogBean.isBuy, scanDialogBean.canVideo, scanDialogBean.isFree, currPos, imageInfo, new OnDrawableStateListener() {

                @Override
                public void onShowDrawable(int pos) {
                    // While MainIView shows the image, the cell's own image is hidden, and it is
                    // made visible again on dismissal.
                    mThemeInfoAdapter.notifyImageVisibility(mRv, pos, View.INVISIBLE);
                }

                @Override
                public void onDismissDrawable(int pos) {
                    mThemeInfoAdapter.notifyImageVisibility(mRv, pos, View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected void onFindView() {
        mRv = findViewById(R.id.rv);
        mAIVTheme = findViewById(R.id.aiv_top);
        mToolbarLayout = findViewById(R.id.cl_toolbar);
        mAppBarLayout = findViewById(R.id.app_bar);
        mAIVAnim = findViewById(R.id.aiv_anim);
    }

    @Override
    protected void onInitListener() {
        super.onInitListener();
        addClickListener(R.id.aiv_close);
        final View toolbar = findViewById(R.id.toolbar);
        final View appBar = findViewById(R.id.app_bar);
        final View viewShadow = findViewById(R.id.view_shadow);
        // i is the app bar's vertical offset, negative when scrolled; the shadow shows only at
        // full collapse. Example: app bar 600 px, toolbar 150 px, so the shadow shows when i is
        // -450.
        mAppBarLayout.addOnOffsetChangedListener((appBarLayout, i) -> {
            // Skipped until both views are laid out, since zero heights would give a wrong offset.
            if (appBar.getHeight() > 0 && toolbar.getHeight() > 0) {
                int offset = appBar.getHeight() - toolbar.getHeight();
                viewShadow.setVisibility(offset == Math.abs(i) ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onInitView() {
        WindowUtil.INSTANCE.fixPageMenuHeight(findViewById(R.id.toolbar));
        mThemeInfoList = new ArrayList<>();
        mThemeInfoAdapter = new ThemeInfoAdapter(getMContext(), mThemeInfoList, this);
        if (AdUtils.INSTANCE.isShowListAD()) {
            // Ad cells are square and sized like a grid cell. Example: screen 1080 px, SPACING 42
            // px, 2 columns gives (1080 - 84) / 2 = 498 px.
            int wh = (ScreenUtils.getScreenWidth() - SPACING * 2) / SPAN_COUNT;
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(wh, wh);
            mAdAdapter = new NativeAdWrapAdapter.Builder((Activity) getMContext(), mThemeInfoAdapter, R.layout.item_home_default_ad).startOffset(1).adLayoutParams(lp).create();
            mRv.setAdapter(mAdAdapter);
        } else {
            mRv.setAdapter(mThemeInfoAdapter);
        }

        GridLayoutManager lm = new GridLayoutManager(getMContext(), SPAN_COUNT);
        GridLayoutManager.SpanSizeLookup sizeLookup = new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int pos) {
                // Position 0 takes the whole row; every other position takes one column.
                return pos == 0 ? SPAN_COUNT : 1;
            }
        };
        lm.setSpanSizeLookup(sizeLookup);
        mRv.setLayoutManager(lm);
    }

    @Override
    protected void onUnDoubleClickView(@NotNull View v) {
        super.onUnDoubleClickView(v);
        if (v.getId() == R.id.aiv_close) dismiss();
    }

    @NotNull
    @Override
    public View setContentView(@NotNull LayoutInflater inflater, @NotNull ViewGroup parent) {
        return inflater.inflate(R.layout.dialog_theme_info, parent, false);
    }

    public void show(String themeName, String imagePath, String resName, int color, int[] imageOutLocationInfo) {
        // Stored on every call, even for the same theme, because each tap comes from a different
        // spot.
        mImageOutLocationInfo = imageOutLocationInfo;
        mAIVTheme.setVisibility(View.INVISIBLE);
        mToolbarLayout.setTitle("");
        mRv.scrollToPosition(0);
        // For the same theme the image, title, colour and rows are kept, and only the entry
        // animation runs again.
        if (!themeName.equals(mThemeName)) {
            // loadImage(0) is applied to both header views before the new theme's image is loaded.
            loadImage(0);
            mThemeName = themeName;
            mThemeKey = themeName;
            for (ThemeInfoBean bean : mMainIView.getThemeAllList()) {
                // The key becomes the matching theme's name and stays the code when no theme
                // matches; it is used for the title, the image download and themeImageUp.
                if (bean.code.equals(themeName)) mThemeKey = bean.name;
            }
            mImagePath = imagePath;
            mThemeTitle = GameResUtil.INSTANCE.getThemeName(getMContext(), mThemeKey, resName);
            mToolbarLayout.setContentScrimColor(color);
            findViewById(R.id.view_bg).setBackgroundColor(color);
            // When the header image is not on disk it is downloaded by key, and themeImageUp loads
            // it later.
            if (new File(mImagePath).exists()) loadImage(mImagePath);
            else GameResUpdateUtil.downloadImage(mThemeKey);
            loadData(themeName);
        }

        super.show();
        final View rootView = findViewById(R.id.cl_root);
        // The root stays hidden until the posted task runs after this show, so the enter animation
        // starts from a laid-out view instead of flashing at its final place.
        rootView.setVisibility(View.INVISIBLE);
        mAIVTheme.post(() -> {
            rootView.setVisibility(View.VISIBLE);
            showAnimation(true);
        });
    }

    public void themeImageUp(String themeName) {
        // Compared with mThemeKey, the key used for the download, not the theme code.
        if (themeName.equals(mThemeKey)) loadImage(mImagePath);
    }

    public boolean upSvgInfo(String playCode) {
        // Looks up the play record by its own code, then finds the row by that record's image
        // code.
        PlayInfoBean dbGameConfig = PlayInfoHelper.getInstance().getGameConfigByCode(playCode);
        boolean isFindTarget = false;
        int count = 0;
        for (SvgListInfoBean bean : mThemeInfoList) {
            if (bean.imageCode.equals(dbGameConfig.imageCode)) {
                isFindTarget = true;
                bean.configCode = playCode;
                bean.imagePath = dbGameConfig.indexPath;
                break;
            }
            count++;
        }

        if (isFindTarget) {
            int target = count;
            if (mAdAdapter != null) target = mAdAdapter.fromChildAdapterPosition(count);
            // Same position conversion as deleteSvgInfo; the row now shows the record's progress
            // image.
            mThemeInfoAdapter.upHolderImage(mRv, target, count);
        }

        return isFindTarget;
    }

    public boolean upSvgPath(String imageCode) {
        boolean isFindTarget = false;
        int count = 0;
        for (SvgListInfoBean bean : mThemeInfoList) {
            if (bean.imageCode.equals(imageCode)) {
                isFindTarget = true;
                bean.isSvgFileExist = true;
                // Points the row at the downloaded PNG named by the row's image code and marks its
                // SVG as present.
                bean.srcImagePath = EWPathUtil.getGameResImagePath(getMContext(), bean.imageCode + ".png");
                break;
            }
            count++;
        }

        if (isFindTarget) {
            int target = count;
            if (mAdAdapter != null) target = mAdAdapter.fromChildAdapterPosition(count);
            mThemeInfoAdapter.upHolderImage(mRv, target, count);
        }

        return isFindTarget;
    }

    public boolean upSvgVideoLock(String imageCode) {
        boolean isFindTarget = false;
        int count = 0;
        for (SvgListInfoBean bean : mThemeInfoList) {
            if (bean.imageCode.equals(imageCode)) {
                isFindTarget = true;
                bean.isBuy = true;
                break;
            }
            count++;
        }

        // notifyItemChanged runs only when no layout pass is in progress and the list is idle;
        // otherwise bean.isBuy is still set and the cell shows it when it is next bound.
        if (!mRv.isComputingLayout() && mRv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            // count is passed as is, without fromChildAdapterPosition; with no match it equals the
            // list size.
            mThemeInfoAdapter.notifyItemChanged(count);
        }

        return isFindTarget;
    }

}
