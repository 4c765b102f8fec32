/*
 * Hosts the app's main screen: a three-tab pager of rota list, home and work fragments, a side
 * drawer of settings switches and menu rows, and the routing of item taps to a game, a video or
 * follow unlock, or the subscribe screen. MainPresenter owns the data lists; the activity reads
 * them through getters and pushes refreshes back to fragments through the agents they register
 * with the setOn…Agent setters. Download and subscription events arrive through listeners
 * registered with MainPresenter's companion in onInitListener and removed in onDestroy. Billing
 * state is checked once in onInitData. Rate prompts and the startup subscribe screen are decided
 * in onResume.
 */
package com.ixtafen.color.crystal.tinting.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.base.activity.EWBaseActivity;
import com.ixtafen.color.crystal.tinting.base.fragment.BaseFragmentPagerAdapter;
import com.ixtafen.color.crystal.tinting.base.tab.BaseTabLayout;
import com.ixtafen.color.crystal.tinting.base.tab.TabPager;
import com.ixtafen.color.crystal.tinting.config.Config;
import com.ixtafen.color.crystal.tinting.database.obj.RotaInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.tinting.dialog.NoVideoDialog;
import com.ixtafen.color.crystal.tinting.dialog.PlayInfoDialog;
import com.ixtafen.color.crystal.tinting.dialog.SubOkDialog;
import com.ixtafen.color.crystal.tinting.dialog.ThemeInfoDialog;
import com.ixtafen.color.crystal.tinting.dialog.VideoDialog;
import com.ixtafen.color.crystal.tinting.dialog.YesNoDialog;
import com.ixtafen.color.crystal.tinting.fragment.HomeFragment;
import com.ixtafen.color.crystal.tinting.fragment.RotaListFragment;
import com.ixtafen.color.crystal.tinting.fragment.WorkFragment;
import com.ixtafen.color.crystal.tinting.game.ui.activity.CourseActivity;
import com.ixtafen.color.crystal.tinting.game.ui.activity.DrawPolyActivity;
import com.ixtafen.color.crystal.tinting.game.ui.activity.PolyRotaActivity;
import com.ixtafen.color.crystal.tinting.game.ui.activity.RotaCourseActivity;
import com.ixtafen.color.crystal.tinting.game.ui.anim.ImgProcessAnimation;
import com.ixtafen.color.crystal.tinting.game.ui.anim.OnDrawableStateListener;
import com.ixtafen.color.crystal.tinting.game.ui.anim.YRotateAnimation;
import com.ixtafen.color.crystal.tinting.game.ui.view.PathScrollPager;
import com.ixtafen.color.crystal.tinting.game.ui.view.ToastView;
import com.ixtafen.color.crystal.tinting.game.ui.view.TopicView;
import com.ixtafen.color.crystal.tinting.game.utils.StatisticalUtils;
import com.ixtafen.color.crystal.tinting.game.utils.ViewUtil;
import com.ixtafen.color.crystal.tinting.google.GoogleBillingUtil;
import com.ixtafen.color.crystal.tinting.listener.MainIView;
import com.ixtafen.color.crystal.tinting.listener.OnDownloadListener;
import com.ixtafen.color.crystal.tinting.listener.OnHomeFragmentAgent;
import com.ixtafen.color.crystal.tinting.listener.OnMyWorkFragmentAgent;
import com.ixtafen.color.crystal.tinting.listener.OnRotaFgmAgent;
import com.ixtafen.color.crystal.tinting.listener.OnSubSuccessListener;
import com.ixtafen.color.crystal.tinting.model.HomeInfoBean;
import com.ixtafen.color.crystal.tinting.model.SvgListInfoBean;
import com.ixtafen.color.crystal.tinting.nativead.NativeAdPresenter;
import com.ixtafen.color.crystal.tinting.presenter.MainPresenter;
import com.ixtafen.color.crystal.tinting.utils.AdUtils;
import com.ixtafen.color.crystal.tinting.utils.AppUtil;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.ixtafen.color.crystal.tinting.utils.MusicUtil;
import com.ixtafen.color.crystal.tinting.utils.SystemUtil;
import com.ixtafen.color.crystal.tinting.utils.TestUtil;
import com.ixtafen.color.crystal.tinting.utils.VibratorUtil;
import com.ixtafen.common.FollowDialog;
import com.ixtafen.dialog.rate.IxtafenRateDialog;
import com.ixtafen.sdkx.AdResult;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.sdkx.SdkxKt;
import com.zaldelia.utils.AssertUtil;
import com.zaldelia.utils.CalendarUtil;
import com.zaldelia.utils.ClickEventUtils;
import com.zaldelia.utils.PackageUtils;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.WindowUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.ixtafen.color.crystal.tinting.utils.GameConfigUtil.*;

@SuppressLint("NonConstantResourceId")
public class MainActivity extends EWBaseActivity implements MainIView, VideoDialog.OnVideoDialogListener, PlayInfoDialog.OnDialogListener, CompoundButton.OnCheckedChangeListener, OnDownloadListener, OnSubSuccessListener {

    private boolean isFirstStart = true;
    private DrawerLayout drawerLayout;
    private AppCompatImageView mIvLeftMenu;
    private TextView mTextTitle;
    private OnHomeFragmentAgent mHomeFragmentAgent;
    private OnMyWorkFragmentAgent mMyWorkFragmentAgent;
    private OnRotaFgmAgent mRotaFgmAgent;
    private TopicView mTopicView;
    private MainPresenter mPresenter;
    /**
     * Held weakly and recreated in clickSvgInfo whenever the referent has been cleared.
     */
    private WeakReference<PlayInfoDialog> mGameInfoDialog;
    private VideoDialog mVideoDialog;
    private ImgProcessAnimation mImgProcessAnimation;
    private LottieAnimationView lavSale;
    private SwitchCompat mSwMusic;
    private SwitchCompat mSwVib;
    private SwitchCompat mSwSound;
    private SwitchCompat mSwFilter;
    private SwitchCompat mSwShowNumber;
    /**
     * Weak handle to the rate dialog. It is reused by showRateDialog while still reachable and
     * checked by onResume and onShowInterstitial so that nothing stacks on top of an open rate
     * prompt.
     */
    private WeakReference<IxtafenRateDialog> mRateDialog;
    private ThemeInfoDialog mThemeInfoDialog;
    /**
     * Counts rota video-unlock taps made while no ad was available. Once it exceeds 2 and the
     * device has network, clickRotaVideo unlocks for free. It goes back to 0 whenever an ad is
     * shown or a rota game starts.
     */
    private int mNoAdLockClick = 0;
    /**
     * True only until the end of the first onResume, so the startup subscription screen can open
     * at most once per activity instance.
     */
    private boolean isShowSub = true;
    /**
     * Set in onInitData. isShowRate compares it against 240000 ms, which is four minutes of
     * session time.
     */
    private long mStartTime = 0;
    private TabPager mViewPager;
    private TabLayout mTabLayout;
    private ToastView mToastView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreateContentView(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        // If the launch flow reports the request as not granted, the activity finishes and the
        // whole process exits. A granted result lets startup continue normally.
        SdkxKt.getSdkX().launchFlow(this, null, (action, granted) -> {
            if (!granted) {
                finish();
                System.exit(0);
            }
            return null;
        });
    }


    /**
     * Builds the pager only after local data has loaded. Fragments already restored by the
     * fragment manager are found by their class-name tags and reused, so a recreated activity does
     * not add duplicate instances.
     */
    private void initFragment(){
        BaseTabLayout baseTabLayout = new BaseTabLayout(mContext);
        BaseFragmentPagerAdapter baseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), baseTabLayout.getFragments());
        HomeFragment homeFragment = (HomeFragment) baseFragmentPagerAdapter.getTagFragment(HomeFragment.class.getName());
        WorkFragment workFragment = (WorkFragment) baseFragmentPagerAdapter.getTagFragment(WorkFragment.class.getName());
        RotaListFragment rotaListFragment = (RotaListFragment) baseFragmentPagerAdapter.getTagFragment(RotaListFragment.class.getName());

        if(homeFragment == null){
            homeFragment = new HomeFragment();
        }
        if(workFragment == null){
            workFragment = new WorkFragment();
        }
        if(rotaListFragment == null){
            rotaListFragment = new RotaListFragment();
        }
        baseTabLayout.setWith(mTabLayout);
        // Insertion order fixes the tab positions: rota list 0, home 1, work 2. setAngleTitle
        // relies on this order.
        baseTabLayout.addItem(rotaListFragment, com.ixtafen.color.crystal.tinting.R.drawable.level_selector);
        baseTabLayout.addItem(homeFragment, R.drawable.home_selector);
        baseTabLayout.addItem(workFragment, R.drawable.work_selector);
        // A tab tap moves the pager, updates the title and plays the click sound. A swipe reaches
        // setAngleTitle through the page listener below instead.
        baseTabLayout.setOnTabChangerListener(position -> {
            mViewPager.setCurrentItem(position);
            setAngleTitle(position);
            MusicUtil.INSTANCE.playOpen();
        });
        mViewPager.setAdapter(baseFragmentPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setAngleTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        PathScrollPager pathScrollPager = findViewById(R.id.path_view);
        pathScrollPager.setupWithViewPager(mTabLayout, mViewPager);
        // A one-shot observer. It tells the path view about the first data change, from the
        // notifyDataSetChanged call just below, and then unregisters itself, so later adapter
        // changes do not reach the path view through it.
        baseFragmentPagerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                pathScrollPager.onChanged();
                baseFragmentPagerAdapter.unregisterDataSetObserver(this);
            }
        });
        baseFragmentPagerAdapter.notifyDataSetChanged();
        baseTabLayout.notifyViewChanger();
        // Always starts on position 0, the rota list tab.
        mViewPager.setCurrentItem(0);
    }


    @Override
    protected void onFindView() {
        // Created first because onInitData and every presenter callback dereference mPresenter
        // without a null check.
        mPresenter = new MainPresenter(this, this);

        mViewPager = findViewById(com.ixtafen.color.crystal.tinting.R.id.viewPager);
        mTabLayout = findViewById(R.id.tab_layout);
        drawerLayout = findViewById(com.ixtafen.color.crystal.tinting.R.id.drawerLayout);
        mTextTitle = findViewById(com.ixtafen.color.crystal.tinting.R.id.tv_title);
        lavSale = findViewById(com.ixtafen.color.crystal.tinting.R.id.lav_sale);
        mSwMusic = findViewById(com.ixtafen.color.crystal.tinting.R.id.sc_music);
        mSwVib = findViewById(com.ixtafen.color.crystal.tinting.R.id.sc_vib);
        mSwSound = findViewById(com.ixtafen.color.crystal.tinting.R.id.sc_sound);
        mSwFilter = findViewById(com.ixtafen.color.crystal.tinting.R.id.sw_open_filter);
        mSwShowNumber = findViewById(com.ixtafen.color.crystal.tinting.R.id.sw_show_num);
        mIvLeftMenu = findViewById(R.id.iv_menu);
    }

    private boolean showPolicy(){
        return false;
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        NativeAdPresenter.Companion.initNativeData(this);
        // The more-games row is made visible here only when the SDK reports an ad card. It is
        // never hidden again by this code.
        if(SdkxKt.getSdkX().hasAdCard()) {
            findViewById(R.id.rl_more_game).setVisibility(View.VISIBLE);
        }
        // readData eventually calls back onLoadLocalDataDone, which builds the fragments.
        mPresenter.readData();
        checkBilling();
        mStartTime = System.currentTimeMillis();
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onInitListener() {
        // Under the test flag, a long press on the menu icon marks play as done through TestUtil
        // and then relaunches this activity, finishing the current one.
        if(Config.IS_TEST_DONE_ALL_PLAY) {
            findViewById(R.id.iv_menu).setOnLongClickListener(v -> {
                TestUtil.INSTANCE.testDoneAll(2, () -> {
                    safeStartActivity(this, new Intent(mContext, MainActivity.class));
                    finish();
                    return null;
                });
                return false;
            });
        }
        MainPresenter.Companion.addDownloadListener(this);
        // Clicks on these views are delivered to onUnDoubleClickView.
        addClickListener(new int[]{R.id.iv_menu, R.id.lav_sale, R.id.iv_menu_close, R.id.rlCourse, R.id.rlRate, R.id.rlFeedback, R.id.rlAbout, R.id.rlSubscribe, R.id.rlClause, R.id.rlPrivacy, R.id.rl_more_game});
        // The filter and number switches are handled as clicks, not through onCheckedChanged. The
        // click handler therefore reads their already toggled isChecked state.
        addClickListener(new View[]{mSwShowNumber, mSwFilter});
        // Only these three switches use onCheckedChanged.
        mSwMusic.setOnCheckedChangeListener(this);
        mSwVib.setOnCheckedChangeListener(this);
        mSwSound.setOnCheckedChangeListener(this);
        initMainShadowListener();
        initLeftShadowListener();
        MainPresenter.Companion.addSubSuccessListener(this);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The first drawer open after the flag is set swaps the menu icon to its plain
                // version and clears the flag, so the red marker shows only once.
                if((Boolean) IS_SHOW_SETTING_MSG.value()) {
                    mIvLeftMenu.setImageResource(com.ixtafen.color.crystal.tinting.R.drawable.menu_black);
                    IS_SHOW_SETTING_MSG.value(Boolean.FALSE);
                }
                // Re-reads both game options from stored config on every open, so the switches
                // match values that may have changed elsewhere since onInitView.
                mSwFilter.setChecked((Boolean) GAME_OPEN_FILTER.value());
                mSwShowNumber.setChecked((Boolean) GAME_DISPLAY_NUMBER.value());
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onInitView() {
        WindowUtil.INSTANCE.fixPageMenuHeight(findViewById(R.id.drawerLayout));
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        // The vibration row is shown only on devices that report a vibrator.
        findViewById(R.id.rl_vib).setVisibility(VibratorUtil.INSTANCE.hasVibrator(mContext) ? View.VISIBLE : View.GONE);
        mSwMusic.setChecked((Boolean) IS_OPEN_MUSIC.value());
        mSwVib.setChecked((Boolean) IS_OPEN_VIBRATE.value());
        mSwSound.setChecked((Boolean) IS_OPEN_SOUND.value());
        mSwFilter.setChecked((Boolean) GAME_OPEN_FILTER.value());
        mSwShowNumber.setChecked((Boolean) GAME_DISPLAY_NUMBER.value());
        View llView = findViewById(R.id.ll_drawerLayout);
        ViewGroup.LayoutParams layoutParams = llView.getLayoutParams();
        // Uses full screen width on phones and 0.5714286 of it on tablets. For example, a 1400 px
        // wide tablet gets an 800 px drawer.
        layoutParams.width = (int) (ScreenUtils.getScreenWidth() * (ScreenUtils.isPad() ? 0.5714286f : 1));
        llView.setLayoutParams(layoutParams);
        // The subscribe menu row is hidden once the user is subscribed. checkSubState and
        // onSubSuccess re-evaluate this later.
        findViewById(R.id.rlSubscribe).setVisibility((Boolean) IS_SUBSCRIBE.value() ? View.GONE : View.VISIBLE);
        mIvLeftMenu.setImageResource((Boolean) IS_SHOW_SETTING_MSG.value() ? com.ixtafen.color.crystal.tinting.R.drawable.menu_black_red : com.ixtafen.color.crystal.tinting.R.drawable.menu_black);
    }

    @Override
    public void onLoadLocalDataDone() {
        // Fragments are built only after the presenter's lists are filled, so their first reads of
        // getHomeList and similar getters see loaded data.
        initFragment();
    }

    @Override
    public void onAddPlayInfo(@NotNull String path, @NotNull String key) {
        // Records the new play, then rebuilds the whole work list, because the new entry has no
        // known position yet.
        mPresenter.addPlayInfo(path, key);
        if (mMyWorkFragmentAgent != null) {
            mMyWorkFragmentAgent.onUpdateAll();
        }
    }

    @Override
    public void onUpPlayInfo(@NotNull String key) {
        // The presenter reports the changed item's position, or -1 when the key is not in the play
        // list. Only a real position triggers a single-item refresh.
        mPresenter.upPlayInfo(key, position -> {
            if (mMyWorkFragmentAgent != null && position != -1) {
                mMyWorkFragmentAgent.onNotifyItemImage(position);
            }
            return null;
        });
    }


    @Override
    public void onDownloadSvgUp(@NotNull String key) {
        // Download callbacks can arrive after the activity is gone, so they are dropped here.
        if (AssertUtil.activityDestroy(mContext)) {
            return;
        }
        // An open theme dialog gets the first chance to take the new SVG path. Only if no dialog
        // is showing, or it reports it did not handle the key, is the home list updated through
        // the presenter.
        if (mThemeInfoDialog == null || !mThemeInfoDialog.isShowing() || !mThemeInfoDialog.upSvgPath(key)) {
            mPresenter.upSvgPath(key, position -> {
                if (mHomeFragmentAgent != null) {
                    mHomeFragmentAgent.onNotifyItemImage(position);
                }
                return null;
            });
        }

    }


    @Override
    public void onSvgDownloadSuccess(@NotNull String url) {
    }

    @Override
    public void onDownLoadImgUp(@NotNull String key) {
        if (AssertUtil.activityDestroy(this)) {
            return;
        }
        // The presenter's data is updated first, then every open view that may show the theme
        // image: the topic view, the home fragment and the theme dialog.
        mPresenter.themeImageUp(key);
        if (mTopicView != null) {
            mTopicView.upThemeImage(key);
        }
        if (mHomeFragmentAgent != null) {
            mHomeFragmentAgent.onThemeImageUp(key);
        }
        if (mThemeInfoDialog != null) {
            mThemeInfoDialog.themeImageUp(key);
        }
    }


    @Override
    public void onSubVideo(String path, String serverImg, String key, String playId, int mode, @Nullable int[] pieces, @NotNull OnDrawableStateListener listener) {
        // Video-unlock path that also launches the game. isSub selects the analytics event name in
        // watchVideoAfter.
        watchVideoAfter(true, path, serverImg, key, playId, true, mode, pieces, listener);
    }

    @Override
    public void onSubPlayGame(String path, String serverImg, String key, String playId, int mode, @Nullable int[] pieces, @NotNull OnDrawableStateListener listener) {
        // Always starts a fresh play with a new random id, so the game opens as new.
        goPlayPuzzle(path, serverImg, key, UUID.randomUUID().toString(), true, mode, pieces, listener);
    }

    @Override
    public void onRotaPlayUp(@NotNull String tag, boolean refresh) {
        if (mRotaFgmAgent != null) {
            mRotaFgmAgent.onNotifyRotaUp(tag, refresh);
        }
    }

    @Override
    public void onClickSvgInfo(@NotNull String tag, @NotNull String parent, @NotNull String path, @NotNull String thumbnail, @Nullable String name, boolean isOpen, boolean video, boolean isSub, int level, @Nullable int[] pieces, @NotNull OnDrawableStateListener listener) {
        MusicUtil.INSTANCE.playOpen();
        // Access rule: a subscriber, an open item, an item flagged as subscription-free, or the
        // global ALL_PLAY config plays at once. Otherwise a video-locked item goes to the video
        // unlock flow, and anything else opens the subscribe screen. In both locked cases an event
        // is logged with the file name of path when path is non-empty.
        if ((Boolean) IS_SUBSCRIBE.value() || isOpen || isSub || Config.ALL_PLAY) {
            clickSvgInfo(tag, parent, path, name, thumbnail, level, pieces, listener);
        } else if (video) {
            clickVideoSvg(tag, parent, path, thumbnail, name, level, pieces, listener);
            if (!TextUtils.isEmpty(path)) {
                StatisticalUtils.uMengEvent(mContext, "video_lock", "name", new File(path).getName());
            }
        } else {
            SubscribeActivity.startActivity(mContext);
            if (!TextUtils.isEmpty(path)) {
                StatisticalUtils.uMengEvent(mContext, "sub_lock", "name", new File(path).getName());
            }
        }
    }

    @Override
    public void onClickSub() {
        SubscribeActivity.startActivity(mContext);
    }

    @Override
    public void onClickRotaInfo(@NotNull String rotaTag, int rotaMembers, @NotNull String rotaImg, @NotNull String rotaUrl, String name, boolean isFirstRota, boolean isVideo, boolean isSub, int rotaLevel, int[] rotaPartView, @NotNull OnDrawableStateListener listener) {
        MusicUtil.INSTANCE.playOpen();
        // Same rule as onClickSvgInfo, except that rota items have no separate open flag.
        if ((Boolean) IS_SUBSCRIBE.value() || isSub || Config.ALL_PLAY) {
            goPlayRota(rotaTag, rotaImg, rotaUrl, rotaMembers, isFirstRota, rotaLevel, rotaPartView, listener);
        } else if (isVideo) {
            clickRotaVideo(rotaTag, rotaImg, rotaUrl, rotaMembers, isFirstRota, rotaLevel, rotaPartView, listener);
            if (!TextUtils.isEmpty(rotaUrl)) {
                StatisticalUtils.uMengEvent(mContext, "video_lock", "name", new File(rotaUrl).getName());
            }
        } else {
            SubscribeActivity.startActivity(mContext);
            if (!TextUtils.isEmpty(rotaUrl)) {
                StatisticalUtils.uMengEvent(mContext, "sub_lock", "name", new File(rotaUrl).getName());
            }
        }
    }

    @Override
    public void onClickThemeInfo(@NotNull String theme, @NotNull String path, @NotNull String level, int num, @Nullable int[] pieces) {
        MusicUtil.INSTANCE.playOpen();
        // Created lazily and attached to the root layout, then reused for every later theme tap.
        if (mThemeInfoDialog == null) {
            mThemeInfoDialog = new ThemeInfoDialog(mContext, this.findViewById(R.id.rl_root), this);
        }
        mThemeInfoDialog.show(theme, path, level, num, pieces);

    }


    /**
     * When isConnecting() returns true, both purchase queries run at once. Otherwise a connection
     * is requested and this method runs again on success, provided the activity is still alive. A
     * failed connection is not retried here.
     */
    private void checkBilling() {
        if (GoogleBillingUtil.Companion.googleBilling().isConnecting()) {
            checkSubState();
            checkRemoveGameBannerAd();
        } else {
            GoogleBillingUtil.Companion.googleBilling().connectGoogle((isSuccess, errorMsg) -> {
                if (isSuccess && !AssertUtil.activityDestroy(mContext)) {
                    checkBilling();
                }
                return null;
            });
        }
    }



    //检测是否有去掉游戏完成界面广告的购买记录
    private void checkRemoveGameBannerAd(){
        // Once the remove-ad purchase has been stored, the history query is skipped entirely.
        if((Boolean) GAME_BUG_IN_APP_REMOVE_BANNER_AD.value()) {
            return;
        }
        // Only the first SKU of each history record is compared. A single match is enough to store
        // the remove-ad state, so the loop stops there.
        GoogleBillingUtil.Companion.googleBilling().queryHistoryInAppPurchases((isSuccess, msg, list) -> {
            if (isSuccess) {
                for (PurchaseHistoryRecord purchase : list) {
                    if ("tip_level3".equals(purchase.getSkus().get(0))) {
                        GameConfigUtil.setRemoveAdState(true);
                        break;
                    }
                }
            }
            return null;
        });
    }
    /**
     * 获取和更新订阅状态
     */
    private void checkSubState() {
        // Captures the subscription flag before updating it, so the full refresh in notifyViewAll
        // runs only when the state actually flips, either on or off.
        GoogleBillingUtil.Companion.googleBilling().queryValidPurchasesSub((isSuccess, msg, list) -> {
            if (isSuccess) {
                boolean preSub = (Boolean) IS_SUBSCRIBE.getValue();
                if (list.size() > 0) {
                    setSubscribeState(true, true);
                    if (!preSub) {
                        notifyViewAll();
                    }
                    for (Purchase purchase : list) {
                        if (!purchase.isAcknowledged()) {
                            // Any valid subscription not yet acknowledged is acknowledged here,
                            // with no callbacks.
                            GoogleBillingUtil.Companion.googleBilling().acknowledgeGoods(purchase, null, null);
                        }
                    }
                } else {
                    // With no valid subscription, the first argument falls back to the stored
                    // IS_USE_SUB value and the second is false.
                    setSubscribeState((Boolean) IS_USE_SUB.getValue(), false);
                    if (preSub) {
                        notifyViewAll();
                    }
                }
                // Runs after the state is written, so the subscribe row matches the new value.
                findViewById(R.id.rlSubscribe).setVisibility((Boolean) IS_SUBSCRIBE.value() ? View.GONE : View.VISIBLE);
            }
            return null;
        });
        // The history query runs only while IS_USE_SUB is not set. Any past subscription record
        // sets it to true and keeps the current subscribe value. The two queries are issued
        // independently, and their callbacks may arrive in either order.
        if (!(Boolean) IS_USE_SUB.value()) {
            GoogleBillingUtil.Companion.googleBilling().queryHistorySubPurchases((isSuccess, msg, list) -> {
                if (isSuccess) {
                    if (list.size() > 0) {
                        setSubscribeState(true, (Boolean) IS_SUBSCRIBE.getValue());
                    }
                }
                return null;
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counted on every resume, before the rate check below reads the active-day total.
        refreshActiveDay();
        if (!showPolicy()) {
            // A new rate prompt is considered only if no rate dialog is currently showing.
            if (mRateDialog == null || mRateDialog.get() == null || !mRateDialog.get().isShowing()) {
                if (isShowRate()) {
                    showRateDialog();
                }
            }
            // The startup subscription screen needs all three conditions: this is the first
            // resume, the policy flag is set, and AdUtils allows it.
            if (isShowSub && (Boolean) GameConfigUtil.IS_SHOW_POLICY.getValue() && AdUtils.INSTANCE.isShowStartUpSub()) {
                SubscribeActivity.startFromAppStart(mContext);
            }

        }
        isShowSub = false;
    }




    /**
     * 检测购买记录
     */
    private void checkVailGoods() {
        GoogleBillingUtil.Companion.googleBilling().queryValidPurchasesInApp((isSuccess, msg, list) -> {
            if (isSuccess) {
                if (list.size() > 0) {
                    for (Purchase item : list) {
                        if (item.isAcknowledged()) {
                            switch (item.getProducts().get(0)) {
                                case "tip_level3":
                                    setRemoveAdState(true);
                            }
                            GoogleBillingUtil.Companion.googleBilling().acknowledgeGoods(item, null, null);
                        }
                    }
                }
            }
            return null;
        });
    }

    private void refreshActiveDay(){
        // When getTimeState returns 2 for the stored last-active time, the day total rises by one
        // and the timestamp moves to now. Further resumes then compare against the new timestamp.
        if(CalendarUtil.INSTANCE.getTimeState((Long) LAST_ACTIVE_DAY_TIME.getValue()) == 2) {
            ACTIVE_DAY_SUM.setValue((Integer) ACTIVE_DAY_SUM.value() + 1);
            LAST_ACTIVE_DAY_TIME.setValue(System.currentTimeMillis());
        }
    }

    /**
     * 是否显示评论
     *
     * @return true 是
     */
    private boolean isShowRate() {
        // A getTimeState result of 1 for the last prompt time blocks the prompt outright.
        if (CalendarUtil.INSTANCE.getTimeState((Long) LAST_SHOW_RATE_TIME.getValue()) == 1) {
            return false;
        }
        int completeCount = POLY_COMPLETE_COUNT.value();
        int sum = IS_DONE_RATE_STAR_SUM.value();
        // First rule: the user has not rated yet (sum is -1), has more than 2 completions, and has
        // spent over four minutes in the session. For example, 3 completions five minutes after
        // onInitData returns true.
        if (completeCount > 2 && Math.abs(System.currentTimeMillis() - mStartTime) > 240000 && sum == -1) {
            return true;
        }
        int activeDay = ACTIVE_DAY_SUM.value();
        // Second rule: the user has not rated, has more than 9 completions, and the active-day
        // total is exactly one of the listed milestones. For example, 12 completions on active day
        // 5 returns true, and on day 6 it falls through.
        if (sum == -1 && completeCount > 9 && (activeDay == 3 || activeDay == 5 || activeDay == 11 || activeDay == 23 || activeDay == 45 || activeDay == 70)) {
            return true;
        }
        // Last rule re-asks users who rated below 4 stars, on days 18, 52 or 75 with more than 9
        // completions. A stored 3 on day 18 gives true, while a stored 4 gives false.
        return sum < 4 && completeCount > 9 && (activeDay == 18 || activeDay == 52 || activeDay == 75);
    }

    /**
     * 显示评论
     */
    private void showRateDialog() {
        // The timestamp is written before showing, so isShowRate's time-state check blocks another
        // prompt.
        LAST_SHOW_RATE_TIME.setValue(System.currentTimeMillis());
        // An existing dialog still held by the weak reference is shown again instead of building a
        // new one.
        if (mRateDialog != null && mRateDialog.get() != null) {
            if (!mRateDialog.get().isShowing()) {
                mRateDialog.get().show();
            }
        } else {
            IxtafenRateDialog dialog = new IxtafenRateDialog.Builder()
                    .setCustomProgress(3)
                    .enableJump(true)
                    .build(MainActivity.this, getString(R.string.ixtafen_id), true)
                    .setListener(new IxtafenRateDialog.OnRateDialogListener() {
                        @Override
                        public void onRate(int stars) {
                            // Storing the star count replaces the -1 "never rated" value. From
                            // then on, only the low-star rule in isShowRate can fire.
                            IS_DONE_RATE_STAR_SUM.setValue(stars);
                        }
                    });
            mRateDialog = new WeakReference<>(dialog);
            dialog.show();
        }
    }

    /**
     * 显示topic的下个页面
     */
    @Override
    public void onShowTopic() {
        MusicUtil.INSTANCE.playOpen();
        // Built once from the presenter's full theme list and reused afterwards.
        if (mTopicView == null) {
            mTopicView = new TopicView(this, mPresenter.getThemeAllList(), this);
        }
        mTopicView.showTopic();
        StatisticalUtils.uMengEvent(mContext, "click_more_theme");
    }

    @Override
    public @NotNull LinkedList<HomeInfoBean> getHomeList() {
        return mPresenter.getHomeList();
    }

    @Override
    public @NotNull ArrayList<SvgListInfoBean> getPlayList() {
        return mPresenter.getPlayList();
    }

    @Override
    public @NotNull ArrayList<RotaInfoBean> getRotaList() {
        return mPresenter.getRotaList();
    }

    @Override
    public @NotNull ArrayList<ThemeInfoBean> getThemeNewestList() {
        return mPresenter.getThemeNewestList();
    }

    @Override
    public @NotNull ArrayList<ThemeInfoBean> getThemeOldList() {
        return mPresenter.getThemeOldList();
    }


    @Override
    public void onNotifyListAfterOnLineDone() {
        if (mHomeFragmentAgent != null) {
            mHomeFragmentAgent.onUpdateAll();
        }
    }


    @Override
    public void onNotifyThemeAfterOnLineDone() {
        if (mTopicView != null) {
            mTopicView.notifyDataSetChanged();
        }
        if (mHomeFragmentAgent != null) {
            mHomeFragmentAgent.onNotifyThemeList();
        }
    }

    @Override
    public void onHomeNotifyAdapter() {
        if (mTopicView != null) {
            mTopicView.notifyDataSetChanged();
        }
    }

    @Override
    public @NotNull ArrayList<ThemeInfoBean> getThemeAllList() {
        return mPresenter.getThemeAllList();
    }

    @Override
    public void onBackPressed() {
        // Back presses close layers in order: the theme dialog, then the topic view if closeTopic
        // reports it consumed the press, then the drawer. Only after that does the exit check run.
        if (mThemeInfoDialog != null && mThemeInfoDialog.isShowing()) {
            mThemeInfoDialog.dismiss();
        } else if (mTopicView != null && mTopicView.closeTopic()) {
            //do nothing
        } else {
            MusicUtil.INSTANCE.playOpen();
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else if (!ClickEventUtils.doubleClickView(-1, 3000)) {
                Toast.makeText(mContext, R.string.app_click_exit_tip, Toast.LENGTH_SHORT).show();
            } else {
                super.onBackPressed();
            }
        }
    }


    @Override
    public void onShare(String path, int mode, @Nullable int[] pieces, @NotNull OnDrawableStateListener listener) {
        // 跳转到分享界面
        ShareActivity.startActivity(mContext, path);
    }

    @Override
    public void onNext(String path, String serverImg, String key, String playId, int mode, @Nullable int[] pieces, @NotNull OnDrawableStateListener listener) {
        // Continues the existing play id, so isNew is false.
        goPlayPuzzle(path, serverImg, key, playId, false, mode, pieces, listener);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onNew(String path, String serverImg, String key, String playId, int mode, @Nullable int[] pieces, @NotNull OnDrawableStateListener listener) {
        // Replays the same material under a new random id, with isNew true.
        goPlayPuzzle(path, serverImg, key, java.util.UUID.randomUUID().toString(), true, mode, pieces, listener);
        StatisticalUtils.uMengEvent(mContext, "play_again_svg", "name", new File(key).getName());
    }

    @Override
    public void onDelete(String path, String key) {
        // Deletion happens only after the user confirms in the yes/no dialog.
        new YesNoDialog(mContext) {
            @Override
            public void onClickOk() {
                super.onClickOk();
                deletePlayInfo(path, key);
            }
        }.setTip(getString(R.string.dialog_tip_del))
                .setOk(getString(R.string.app_delete_big)).show();
    }

    @Override
    public void onShowInterstitial() {
        // No interstitial is shown over an open rate dialog.
        if (mRateDialog != null && mRateDialog.get() != null && mRateDialog.get().isShowing()) {
            return;
        }
        // Both AdUtils checks must pass before an interstitial is requested.
        if (AdUtils.INSTANCE.isShowBlockInterstitial() && AdUtils.INSTANCE.isShowInterstitialAd()) {
            SdkxKt.getAds().showAd(AdType.INTERSTITIAL, (Function1<AdResult, Unit>) adResult -> {
                StatisticalUtils.adjustEvent("s7dxe7");
                return null;
            });
        }
    }


    private void deletePlayInfo(String path, String key) {
        // The base record is removed first. Then either the open theme dialog or the home list
        // handles the SVG entry, and finally the work list. A result of -1 from the presenter
        // means no matching entry, so no refresh is made.
        mPresenter.deleteBasePlayInfo(key);
        boolean flag = true;
        if (mThemeInfoDialog != null && mThemeInfoDialog.isShowing()) {
            flag = !mThemeInfoDialog.deleteSvgInfo(path);
        }
        if (flag) {
            int position = mPresenter.deleteSvgPlayInfo(path, key);
            if (position != -1 && mHomeFragmentAgent != null) {
                mHomeFragmentAgent.onNotifyItem(position);
            }
        }
        int pos = mPresenter.deletePlayInfo(key);
        if (pos != -1 && mMyWorkFragmentAgent != null) {
            mMyWorkFragmentAgent.onUpdateAll();
        }
    }

    @Override
    public void setOnHomeFragmentAgent(OnHomeFragmentAgent agent) {
        // Fragments register their agents here. Every use of an agent in this class is
        // null-checked, so a fragment that has not registered yet is simply skipped.
        this.mHomeFragmentAgent = agent;
    }

    @Override
    public void setOnMyWorkFragmentAgent(OnMyWorkFragmentAgent agent) {
        this.mMyWorkFragmentAgent = agent;
    }

    @Override
    public void setOnRotaFgmAgent(@Nullable OnRotaFgmAgent listener) {
        this.mRotaFgmAgent = listener;
    }

    private void initMainShadowListener() {
        AppBarLayout mAppBarLayout = findViewById(R.id.appbar);
        View mShadowView = findViewById(R.id.view_shadow);
        View mRlTitle = findViewById(R.id.rlTitle);
        mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // Offsets reported before layout, when either height is still 0, are ignored.
            if(mAppBarLayout.getHeight() <= 0 || mRlTitle.getHeight() <= 0){
                return;
            }
            // The shadow appears only when the app bar has collapsed by exactly the title height.
            // With a 120 px title, an offset of -120 shows it and -119 hides it.
            if (mRlTitle.getHeight() == Math.abs(verticalOffset)) {
                mShadowView.setVisibility(View.VISIBLE);
            } else {
                mShadowView.setVisibility(View.GONE);
            }
        });
    }

    private void initLeftShadowListener() {
        View mShadowView = findViewById(R.id.view_shadow_left);
        ScrollView mScrollView = findViewById(R.id.sc_left);
        // Shows the drawer's top shadow whenever its scroll view is scrolled away from the top.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> mShadowView.setVisibility(mScrollView.getScrollY() > 0 ? View.VISIBLE : View.GONE));
    }

    private void clickSvgInfo(String path, String serverImg, String key, String playId, @NotNull String thumb, int mode, @Nullable int[] pieces, @NotNull OnDrawableStateListener listener) {
        // With no existing play id, the game starts fresh with a random id. Otherwise a
        // PlayInfoDialog, with this activity as its listener, is shown for the existing play.
        if (TextUtils.isEmpty(playId)) {
            goPlayPuzzle(path, serverImg, key, UUID.randomUUID().toString(), true, mode, pieces, listener);
        } else {
            PlayInfoDialog dialog = mGameInfoDialog == null ? null : mGameInfoDialog.get();
            if (dialog == null) {
                dialog = new PlayInfoDialog(mContext, MainActivity.this);
                mGameInfoDialog = new WeakReference<>(dialog);
            }
            dialog.show(path, serverImg, key, playId, thumb, mode, pieces, listener);
        }
    }

    private void clickVideoSvg(String path, String serverImg, String key, String playId, String name, int mode, @Nullable int[] pieces, @NotNull OnDrawableStateListener listener) {
        // Created once, with this activity passed as its listener.
        if (mVideoDialog == null) {
            mVideoDialog = new VideoDialog(mContext, this, MainActivity.this);
        }
        // FollowDialog.show returns true when it displayed its prompt. Confirming with button1
        // unlocks without launching the game, then opens the video dialog in play-game mode,
        // provided the activity still exists. If no prompt was shown, the video dialog opens in
        // its normal mode.
        if(FollowDialog.show(MainActivity.this, R.layout.follow_ad, R.array.ad_follow, v -> {
            if (v.getId() == android.R.id.button1) {
                watchVideoAfter(false, path, serverImg, key, name, false, mode, pieces, listener);
                if(!AssertUtil.activityDestroy(mContext)){
                    mVideoDialog.showPlayGame(serverImg, playId, key, name, path, mode, pieces, listener);
                    mVideoDialog.show();
                }
            }
        })){
            //显示了提示
        }else {
            mVideoDialog.show(serverImg, playId, key, name, path, mode, pieces, listener);
        }
    }

    private void goPlayPuzzle(String path, String serverImg, String materialPath, String playId, boolean isNew, int mode, @Nullable int[] pieces, @NotNull OnDrawableStateListener listener) {
        DrawPolyActivity.startActivity(mContext, materialPath, playId, serverImg, isNew);
        // The game-count event is logged only when the material path is non-empty, with "default"
        // as its source.
        if (!TextUtils.isEmpty(materialPath)) {
            StatisticalUtils.uMengEvent(mContext, getString(R.string.umeng_RES_GAME_NUM), "name", new File(materialPath).getName(), "from", "default");
        }
    }

    private ImgProcessAnimation getImgProcessAnimation() {
        // Lazily created over the root layout and reused by every rota launch animation.
        if (mImgProcessAnimation == null) {
            mImgProcessAnimation = new ImgProcessAnimation(mContext, findViewById(R.id.rl_root));
        }
        return mImgProcessAnimation;
    }

    @Override
    public void onUpSvgInfo(@NonNull String key, @NonNull String videoUrl) {
        upSvgInfo(key, videoUrl);
    }

    private void upSvgInfo(String key, String videoUrl) {
        boolean flag = true;
        int index;
        // As elsewhere, an open theme dialog takes the update first. The home list is updated only
        // if the dialog reports it did not handle the video URL.
        if (mThemeInfoDialog != null && mThemeInfoDialog.isShowing()) {
            flag = !mThemeInfoDialog.upSvgInfo(videoUrl);
        }
        if (flag) {
            index = mPresenter.upSvgPlayInfo(key, videoUrl);
            if (mHomeFragmentAgent != null && index != -1) {
                mHomeFragmentAgent.onNotifyItem(index);
            }
        }
    }

    private void watchVideoAfter(boolean isSub, String path, String serverImg, String key, String playId, boolean goGame, int mode, @Nullable int[] pieces, @NotNull OnDrawableStateListener listener) {
        if (goGame) {
            // An empty play id starts a new game with a random id and isNew true. Otherwise the
            // existing play continues with isNew false.
            goPlayPuzzle(path, serverImg, key, TextUtils.isEmpty(playId) ? UUID.randomUUID().toString() : playId, TextUtils.isEmpty(playId), mode, pieces, listener);
        }
        // The unlock is written to the base record, then to the theme dialog or the home list,
        // then to the work list. This keeps every screen that lists the item consistent.
        mPresenter.upSvgBaseVideoLockInfo(serverImg);
        int index;
        boolean flag = true;
        if (mThemeInfoDialog != null && mThemeInfoDialog.isShowing()) {
            flag = !mThemeInfoDialog.upSvgVideoLock(serverImg);
        }
        if (flag) {
            index = mPresenter.upHomeVideoLock(serverImg);
            if (mHomeFragmentAgent != null && index != -1) {
                mHomeFragmentAgent.onNotifyItem(index);
            }
        }
        if (mPresenter.upPlayVideoLock(serverImg) && mMyWorkFragmentAgent != null) {
            mMyWorkFragmentAgent.onUpdateAll();
        }
        // The event name records whether the unlock came through the video path (isSub true) or
        // the follow prompt.
        StatisticalUtils.uMengEvent(mContext, isSub ? "video_un_lock" : "follow_un_lock", "name", new File(key).getName());
    }

    private void clickRotaVideo(String tag, String key, String path, int mode, boolean first, int level, @Nullable int[] pieces, @NotNull OnDrawableStateListener listener) {
        // Unlock options are tried in this order: follow prompt, rewarded video, interstitial,
        // free unlock after repeated failed taps, and finally a no-video notice. For example,
        // three taps with no ads raise the counter to 1, 2 and 3, and a fourth tap with network
        // then unlocks since 3 > 2.
        if(FollowDialog.show(MainActivity.this, R.layout.follow_ad, R.array.ad_follow, v -> {
            if (v.getId() == android.R.id.button1) {
                watchRotaVideoAfter(tag, key, path, mode, first, true, level, pieces, listener);
            }
        })){
            //显示了提示
        } else if (SdkxKt.getAds().hasAd(AdType.VIDEO)) {
            mNoAdLockClick = 0;
            SdkxKt.getAds().showAd(AdType.VIDEO, (Function1<AdResult, Unit>) adResult -> {
                getRotaVideoRewardedListener(false, tag, key, path, mode, first, level, pieces, adResult, listener);
                return null;
            });
        } else if (SdkxKt.getAds().hasAd(AdType.INTERSTITIAL)) {
            mNoAdLockClick = 0;
            SdkxKt.getAds().showAd(AdType.INTERSTITIAL, (Function1<AdResult, Unit>) adResult -> {
                getRotaVideoRewardedListener(true, tag, key, path, mode, first, level, pieces, adResult, listener);
                return null;
            });
        } else if (mNoAdLockClick > 2 && SystemUtil.INSTANCE.hasNet(mContext)) {
            watchRotaVideoAfter(tag, key, path, mode, first, true, level, pieces, listener);
        } else {
            mNoAdLockClick++;
            new NoVideoDialog(mContext).show();
        }
    }

    private void getRotaVideoRewardedListener(boolean interstitial, String tag, String key, String path, int mode, boolean first, int level, @Nullable int[] pieces, AdResult adResult, @NotNull OnDrawableStateListener listener) {
        // A rewarded video must report REWARD. An interstitial also counts when it reports
        // COMPLETE. Any other result unlocks nothing.
        if (adResult == AdResult.REWARD || (interstitial && adResult == AdResult.COMPLETE)) {
            if (interstitial) {
                StatisticalUtils.adjustEvent("7z89st");
                StatisticalUtils.adjustEvent("s7dxe7");
            } else {
                StatisticalUtils.adjustEvent("pxabqs");
                StatisticalUtils.adjustEvent("upp9co");
            }
            // Ad callbacks can return after the activity is destroyed, so the unlock and launch
            // are skipped then.
            if (!AssertUtil.activityDestroy(mContext)) {
                watchRotaVideoAfter(tag, key, path, mode, first, true, level, pieces, listener);
            }
        }
    }

    private void watchRotaVideoAfter(String tag, String key, String path, int mode, boolean first, boolean goGame, int level, @Nullable int[] pieces, @NotNull OnDrawableStateListener listener) {
        // The unlock is persisted before the fragment is told about it and before the game starts.
        mPresenter.upRotaVideoLock(key);
        if (mRotaFgmAgent != null) {
            mRotaFgmAgent.onVideoLock(key);
        }
        if (goGame) {
            goPlayRota(tag, key, path, mode, first, level, pieces, listener);
        }
    }

    private void goPlayRota(String tag, String key, String path, int mode, boolean first, int level, @Nullable int[] pieces, @NotNull OnDrawableStateListener listener) {
        // Starting a rota game always clears the no-ad tap counter.
        mNoAdLockClick = 0;
        // When the course value is 3, the game opens through RotaCourseActivity's first-game
        // entry. Any other value opens PolyRotaActivity. In both branches, a null pieces array
        // launches at once, while non-null pieces play the transition animation first and launch
        // from its callback.
        if ((Integer) ROTA_GAME_COURSE.value() == 3) {
            if (pieces == null) {
                RotaCourseActivity.Companion.startFirstGame(mContext, mode, key);
            } else {
                showRotaActivityAnimation(mode, pieces, () -> {
                    RotaCourseActivity.Companion.startFirstGame(mContext, mode, key);
                    return null;
                });
            }
        } else {
            if (pieces == null) {
                PolyRotaActivity.Companion.startActivity(mContext, path, key, mode, first);
            } else {
                showRotaActivityAnimation(mode, pieces, () -> {
                    PolyRotaActivity.Companion.startActivity(mContext, path, key, mode, first);
                    return null;
                });
            }
            // The game-count event is logged only on the PolyRotaActivity branch, with "rota" as
            // its source.
            if (!TextUtils.isEmpty(path)) {
                StatisticalUtils.uMengEvent(mContext, getString(R.string.umeng_RES_GAME_NUM), "name", new File(path).getName(), "from", "rota");
            }
        }
    }

    private void showRotaActivityAnimation(int mode, @NotNull int[] pieces, Function0 listener) {
        // The animation flies the given pieces toward the rota part view and chains a Y-rotation
        // with a linear interpolator.
        int[] rotaPartView = ViewUtil.INSTANCE.getRotaPartView();
        Animation animation = new YRotateAnimation();
        animation.setInterpolator(new LinearInterpolator());
        AppCompatTextView tvMode = new AppCompatTextView(mContext);
        tvMode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        // A 40 dip bold white label shows the level number from mode, formatted with pass_num_tip.
        tvMode.setText(String.format(Locale.getDefault(), getString(R.string.pass_num_tip), String.valueOf(mode)));
        tvMode.setTextColor(Color.WHITE);
        tvMode.getPaint().setFakeBoldText(true);
        getImgProcessAnimation()
                .with(pieces, rotaPartView)
                .setConcatAnimation(animation)
                .setDuration(500)
                .setDelayClose(500)
                .setAutoClose(true)
                .setFunImageLoadEnd(() -> {
                    // The label is added to the centre of the root 250 ms, half the 500 ms
                    // duration, after the image loads.
                    findViewById(R.id.rl_root).postDelayed(() -> {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        ((ViewGroup) findViewById(R.id.rl_root)).addView(tvMode, lp);
                    }, 500 / 2);
                    return null;
                }).setFunAnimationEnd(() -> {
            // The next activity is started when the animation ends. The label is removed 500 ms
            // later, matching the delayed auto-close.
            listener.invoke();
            findViewById(R.id.rl_root).postDelayed(() -> ((ViewGroup) findViewById(R.id.rl_root)).removeView(tvMode), 500);
            return null;
        }).setFunImageErr(() -> {
            // If the image fails to load, the activity still launches and the animation is closed
            // at once.
            listener.invoke();
            getImgProcessAnimation().close();
            return null;
        }).setImagePath(R.drawable.level).start();
    }

    private void showToast(String msg) {
        // A single ToastView on the decor view is created lazily and reused by every switch
        // message.
        if (mToastView == null) {
            mToastView = new ToastView(mContext, getWindow().getDecorView());
        }
        mToastView.show(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listeners added in onInitListener, so the presenter's companion-level lists
        // stop calling into a destroyed activity.
        MainPresenter.Companion.removeDownloadListener(this);
        MainPresenter.Companion.removeSubSuccessListener(this);
        if (mPresenter != null) {
            mPresenter.destroy();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView != null) {
            if (buttonView.getId() == mSwVib.getId()) {
                // When vibration is being turned off, the device vibrates once before the false
                // value is stored.
                if (!isChecked) {
                    VibratorUtil.INSTANCE.vibrator(mContext);
                }
                IS_OPEN_VIBRATE.value(isChecked);
                showToast(mContext.getString(isChecked ? R.string.open_vibrator : R.string.close_vibrator));
                StatisticalUtils.uMengEvent(mContext, isChecked ? "menu_open_vibrator" : "menu_close_vibrator");
            } else if (buttonView.getId() == mSwMusic.getId()) {
                // Music is stored as on before the background music starts, and stopped before it
                // is stored as off.
                if (isChecked) {
                    IS_OPEN_MUSIC.value(Boolean.TRUE);
                    MusicUtil.INSTANCE.playBgm();
                } else {
                    MusicUtil.INSTANCE.stopBGM();
                    IS_OPEN_MUSIC.value(Boolean.FALSE);
                }
                showToast(mContext.getString(isChecked ? R.string.open_music : R.string.close_music));
                StatisticalUtils.uMengEvent(mContext, isChecked ? "menu_open_bgm" : "menu_close_bgm");

            } else if (buttonView.getId() == mSwSound.getId()) {
                if (isChecked) {
                    IS_OPEN_SOUND.value(Boolean.TRUE);
                } else {
                    // When sound is being turned off, the click sound is played before false is
                    // stored.
                    MusicUtil.INSTANCE.playOpen();
                    IS_OPEN_SOUND.value(Boolean.FALSE);
                }
                showToast(mContext.getString(isChecked ? R.string.open_sound : R.string.close_sound));
                StatisticalUtils.uMengEvent(mContext, isChecked ? "menu_open_sound" : "menu_close_sound");
            } else if (buttonView.getId() == mSwFilter.getId()) {
                MusicUtil.INSTANCE.playOpen();
                GAME_OPEN_FILTER.value(isChecked);
                showToast(mContext.getString(isChecked ? R.string.game_screen_open : R.string.game_screen_close));
                StatisticalUtils.uMengEvent(mContext, isChecked ? "game_open_filter" : "game_close_filter");
            } else if (buttonView.getId() == mSwShowNumber.getId()) {
                MusicUtil.INSTANCE.playOpen();
                GAME_DISPLAY_NUMBER.value(isChecked);
                showToast(mContext.getString(isChecked ? R.string.game_display_num_open : R.string.game_display_num_close));
                StatisticalUtils.uMengEvent(mContext, isChecked ? "game_show_number" : "game_hide_number");
            }
        }
    }

    @Override
    protected void onUnDoubleClickView(View view) {
        super.onUnDoubleClickView(view);
        // The menu icon opens the drawer. The drawer rows below share onMenuMoveClick.
        if (view.getId() == R.id.iv_menu) {
            StatisticalUtils.uMengEvent(mContext, "open_menu");
            MusicUtil.INSTANCE.playOpen();
            drawerLayout.openDrawer(GravityCompat.START);
        } else if (view.getId() == R.id.iv_menu_close || view.getId() == R.id.rlCourse || view.getId() == R.id.rlRate
                || view.getId() == R.id.rlFeedback || view.getId() == R.id.rlAbout || view.getId() == R.id.rlSubscribe
                || view.getId() == R.id.rlClause || view.getId() == R.id.rlPrivacy) {
            MusicUtil.INSTANCE.playOpen();
            onMenuMoveClick(view);
        } else if (view.getId() == R.id.lav_sale) {
            MusicUtil.INSTANCE.playOpen();
            StatisticalUtils.uMengEvent(mContext, "click_sale");
        } else if (view.getId() == mSwFilter.getId()) {
            MusicUtil.INSTANCE.playOpen();
            boolean open = mSwFilter.isChecked();
            GAME_OPEN_FILTER.value(open);
            showToast(mContext.getString(open ? R.string.game_screen_open : R.string.game_screen_close));
            StatisticalUtils.uMengEvent(mContext, open ? "game_open_filter" : "game_close_filter");
        } else if (view.getId() == mSwShowNumber.getId()) {
            MusicUtil.INSTANCE.playOpen();
            boolean open = mSwShowNumber.isChecked();
            GAME_DISPLAY_NUMBER.value(open);
            showToast(mContext.getString(open ? R.string.game_display_num_open : R.string.game_display_num_close));
            StatisticalUtils.uMengEvent(mContext, open ? "game_show_number" : "game_hide_number");
        } else if (view.getId() == R.id.rl_more_game) {
            MusicUtil.INSTANCE.playOpen();
            // The ad card request identifies the main area, the main scene and position 0.
            Map<String, Object> map = new HashMap<>();
            map.put("area_id", "main");
            map.put("scene_id", "main");
            map.put("pos", 0);
            SdkxKt.getSdkX().showAdCard(map);
        }
    }

    private void onMenuMoveClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_menu_close) {
            drawerLayout.closeDrawers();
        } else if (id == R.id.rlCourse) {
            StatisticalUtils.uMengEvent(mContext, "menu_course");
            drawerLayout.closeDrawers();
            // The drawer close starts first, and the course screen opens 200 ms later.
            drawerLayout.postDelayed(() -> {
                MainActivity.safeStartActivity(MainActivity.this, new Intent(mContext, CourseActivity.class));
            }, 200);
        } else if (id == R.id.rlRate) {
            StatisticalUtils.uMengEvent(mContext, "menu_rate");
            PackageUtils.rateGoogleStore(mContext, getPackageName());
            drawerLayout.closeDrawers();
        } else if (id == R.id.rlFeedback) {
            StatisticalUtils.uMengEvent(mContext, "menu_feedback");
            SdkxKt.getSdkX().showFeedback();
        } else if (id == R.id.rlAbout) {
            StatisticalUtils.uMengEvent(mContext, "menu_about");
            safeStartActivity(MainActivity.this, new Intent(mContext, AboutActivity.class));
        } else if (id == R.id.rlSubscribe) {
            StatisticalUtils.uMengEvent(mContext, "menu_sub");
            // The subscription click event is tagged with the side-menu source before the
            // subscribe screen opens.
            StatisticalUtils.uMengEvent(mContext, getString(R.string.umeng_SUB_CLICK_TAG), "name", "侧边菜单", "type", "侧边菜单");
            onClickSub();
        } else if (id == R.id.rlClause) {
            StatisticalUtils.uMengEvent(mContext, "menu_private");
            AppUtil.INSTANCE.jumpLink(mContext, "https://www.studio.example/en/privacy");
        } else if (id == R.id.rlPrivacy) {
            StatisticalUtils.uMengEvent(mContext, "menu_term");
            AppUtil.INSTANCE.jumpLink(mContext, "https://www.studio.example/en/terms");
        }
    }

    private void notifyViewAll() {
        // Refreshes every list and the open theme dialog, since subscription changes the lock
        // state shown on all of them.
        if (mMyWorkFragmentAgent != null) {
            mMyWorkFragmentAgent.onUpdateAll();
        }
        if (mHomeFragmentAgent != null) {
            mHomeFragmentAgent.onUpdateAll();
        }
        if (mRotaFgmAgent != null) {
            mRotaFgmAgent.onUpdateAll();
        }
        if (mThemeInfoDialog != null && mThemeInfoDialog.isShowing()) {
            mThemeInfoDialog.notifyAllSvgInfo();
        }
    }

    @Override
    public void onSubSuccess(boolean inDialog) {
        // Stores the subscribed state, hides the sale animation and the subscribe row, and
        // refreshes all lists. The confirmation dialog appears only when the purchase came from a
        // dialog.
        setSubscribeState(true, true);
        lavSale.setVisibility(View.GONE);
        findViewById(R.id.rlSubscribe).setVisibility((Boolean) IS_SUBSCRIBE.value() ? View.GONE : View.VISIBLE);
        notifyViewAll();
        if (inDialog) {
            new SubOkDialog(mContext).show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measures the window y of the marker view. A value inside the top tenth of the decor
        // height is stored as the system bar height and the drawer is refitted. For example, with
        // a 2400 px decor and y of 80, 80 < 240 so 80 is used.
        if (hasFocus && getWindow().getDecorView().getHeight() > 0) {
            View view = findViewById(R.id.view);
            int[] location = new int[2];
            view.getLocationInWindow(location);
            float y = location[1];
            if (y < (getWindow().getDecorView().getHeight() / 10f)) {
                WindowUtil.INSTANCE.setSystemMenuHeight((int) y);
                WindowUtil.INSTANCE.fixPageMenuHeight(findViewById(R.id.drawerLayout));
            }
        }
        if (hasFocus) {
            // The window is re-adjusted every time focus returns, whether or not a height was
            // measured.
            WindowUtil.INSTANCE.fixWindow(getWindow(), 0, true,false, false);
        }
    }

    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored, so no activity starts.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    private void setAngleTitle(int position){
        int title = R.string.index_title_work;
        // Positions 0 and 1, the rota list and home tabs, show the app name. Any other position,
        // such as 2 for the work tab, keeps the work title.
        switch (position){
            case 0:
            case 1:
                title = R.string.app_name;
                break;
        }
        mTextTitle.setText(title);
    }

}
