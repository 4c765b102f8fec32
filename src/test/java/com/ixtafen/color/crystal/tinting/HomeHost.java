package com.ixtafen.color.crystal.tinting;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.ixtafen.color.crystal.tinting.base.fragment.BaseFragmentPagerAdapter;
import com.ixtafen.color.crystal.tinting.base.tab.BaseTabLayout;
import com.ixtafen.color.crystal.tinting.base.tab.TabPager;
import com.ixtafen.color.crystal.tinting.database.obj.RotaInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.tinting.dialog.PlayInfoDialog;
import com.ixtafen.color.crystal.tinting.dialog.ThemeInfoDialog;
import com.ixtafen.color.crystal.tinting.dialog.VideoDialog;
import com.ixtafen.color.crystal.tinting.dialog.YesNoDialog;
import com.ixtafen.color.crystal.tinting.fragment.HomeFragment;
import com.ixtafen.color.crystal.tinting.fragment.RotaListFragment;
import com.ixtafen.color.crystal.tinting.fragment.WorkFragment;
import com.ixtafen.color.crystal.tinting.game.ui.anim.OnDrawableStateListener;
import com.ixtafen.color.crystal.tinting.listener.MainIView;
import com.ixtafen.color.crystal.tinting.listener.OnHomeFragmentAgent;
import com.ixtafen.color.crystal.tinting.listener.OnMyWorkFragmentAgent;
import com.ixtafen.color.crystal.tinting.listener.OnRotaFgmAgent;
import com.ixtafen.color.crystal.tinting.model.HomeInfoBean;
import com.ixtafen.color.crystal.tinting.model.SvgListInfoBean;
import com.ixtafen.color.crystal.tinting.presenter.MainPresenter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Test host standing where MainActivity will: the presenter's lists, the three tabs
 * on the pager, the theme dialog and the saved-work dialog with its delete confirmation. Clicks
 * that would leave the screen are recorded in {@link #clicks}.
 */
public class HomeHost extends FragmentActivity implements MainIView, PlayInfoDialog.OnDialogListener,
        VideoDialog.OnVideoDialogListener {
    public final List<String> clicks = new ArrayList<>();
    public MainPresenter presenter;
    public TabPager pager;
    private TabLayout tabLayout;
    public ThemeInfoDialog themeDialog;
    public PlayInfoDialog playDialog;
    private OnMyWorkFragmentAgent mWorkAgent;
    private OnRotaFgmAgent mRotaAgent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // The tab bar and pager of activity_main, under a root the theme dialog is shown in.
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.rl_root);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        tabLayout = new TabLayout(this);
        pager = new TabPager(this);
        pager.setId(R.id.viewPager);
        column.addView(tabLayout);
        column.addView(pager, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(column);
        setContentView(root);
        presenter = new MainPresenter(this, this);
        presenter.readData();
    }

    @Override
    public void onLoadLocalDataDone() {
        // As MainActivity.initFragment: levels, home and works tabs.
        tabLayout.setupWithViewPager(pager);
        BaseTabLayout tabs = new BaseTabLayout(this);
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), tabs.getFragments());
        tabs.setWith(tabLayout);
        tabs.addItem(new RotaListFragment(), R.drawable.level_selector);
        tabs.addItem(new HomeFragment(), R.drawable.home_selector);
        tabs.addItem(new WorkFragment(), R.drawable.work_selector);
        tabs.setOnTabChangerListener(position -> pager.setCurrentItem(position));
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        tabs.notifyViewChanger();
        pager.setCurrentItem(0);
    }

    @Override
    public void onClickSvgInfo(String from, String svgKey, String svgFilePath, String preImgPath, String playKey,
                               boolean isVideoUnLock, boolean isVideo, boolean isFree, int position,
                               int[] outImageLocation, OnDrawableStateListener listener) {
        clicks.add(from + ":" + svgKey);
        if (playKey != null) {
            if (playDialog == null) playDialog = new PlayInfoDialog(this, this);
            playDialog.show(from, svgKey, svgFilePath, playKey, preImgPath, position, null, listener);
        }
    }

    @Override
    public void onClickRotaInfo(String fromPager, int position, String svgKey, String svgFilePath, String preImgPath,
                                boolean isPlay, boolean isVideo, boolean isFree, int layoutPos,
                                int[] outImageLocation, OnDrawableStateListener listener) {
        clicks.add("rota:" + svgKey);
    }

    @Override
    public void onClickThemeInfo(String themeName, String preImage, String lanJson, int bgColor, int[] outImageLocation) {
        if (themeDialog == null) themeDialog = new ThemeInfoDialog(this, (ViewGroup) findViewById(R.id.rl_root), this);
        themeDialog.show(themeName, preImage, lanJson, bgColor, outImageLocation);
    }

    @Override
    public void onAddPlayInfo(String svgKey, String playKey) {
        presenter.addPlayInfo(svgKey, playKey);
        if (mWorkAgent != null) mWorkAgent.onUpdateAll();
    }

    @Override
    public void onRotaPlayUp(String key, boolean isFirstPlay) {
        if (mRotaAgent != null) mRotaAgent.onNotifyRotaUp(key, isFirstPlay);
    }

    @Override
    public void onDelete(String svgKey, String playKey) {
        clicks.add("delete:" + svgKey + ":" + playKey);
        new YesNoDialog(this) {
            @Override
            public void onClickOk() {
                presenter.deleteBasePlayInfo(playKey);
                if (presenter.deletePlayInfo(playKey) != -1 && mWorkAgent != null) mWorkAgent.onUpdateAll();
            }
        }.setTip("delete").show();
    }

    @Override
    public void onNext(String fromPager, String svgKey, String rootPath, String playKey, int listPosition, int[] imageLocation, OnDrawableStateListener drawableListener) {
        clicks.add("continue:" + svgKey + ":" + playKey);
    }

    @Override
    public void onNew(String fromPager, String svgKey, String rootPath, String playKey, int listPosition, int[] imageLocation, OnDrawableStateListener drawableListener) {
        clicks.add("new:" + svgKey + ":" + playKey);
    }

    @Override
    public void onShare(String playKey, int listPosition, int[] imageLocation, OnDrawableStateListener drawableListener) {
        clicks.add("share:" + playKey);
    }

    @Override
    public void onSubVideo(String from, String code, String svgPath, String playCode, int listPosition, int[] imagePositionArray, OnDrawableStateListener listener) {
        clicks.add("video:" + code);
    }

    @Override
    public void onSubPlayGame(String from, String code, String svgPath, String playCode, int listPosition, int[] imagePositionArray, OnDrawableStateListener listener) {
        clicks.add("play:" + code);
    }

    @Override public ArrayList<RotaInfoBean> getRotaList() { return presenter.getRotaList(); }
    @Override public ArrayList<SvgListInfoBean> getPlayList() { return presenter.getPlayList(); }
    @Override public ArrayList<ThemeInfoBean> getThemeAllList() { return presenter.getThemeAllList(); }
    @Override public ArrayList<ThemeInfoBean> getThemeNewestList() { return presenter.getThemeNewestList(); }
    @Override public ArrayList<ThemeInfoBean> getThemeOldList() { return presenter.getThemeOldList(); }
    @Override public LinkedList<HomeInfoBean> getHomeList() { return presenter.getHomeList(); }
    @Override public void setOnMyWorkFragmentAgent(OnMyWorkFragmentAgent agent) { mWorkAgent = agent; }
    @Override public void setOnHomeFragmentAgent(OnHomeFragmentAgent agent) { }
    @Override public void setOnRotaFgmAgent(OnRotaFgmAgent agent) { mRotaAgent = agent; }
    @Override public void onSvgDownloadSuccess(String svgKey) { }
    @Override public void onUpPlayInfo(String playKey) { }
    @Override public void onUpSvgInfo(String svgKey, String playKey) { }
    @Override public void onHomeNotifyAdapter() { }
    @Override public void onNotifyThemeAfterOnLineDone() { }
    @Override public void onNotifyListAfterOnLineDone() { }
    @Override public void onShowInterstitial() { }
    @Override public void onClickSub() { }
    @Override public void onShowTopic() { }
}
