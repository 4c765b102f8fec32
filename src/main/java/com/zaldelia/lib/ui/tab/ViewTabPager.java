/*
 * Compound view that inflates a layout holding a TabLayout, a divider line and a TabPager, and
 * links them through a TabFragmentAdapter over the tabItems list. The constructor builds
 * everything in a fixed order: inflate the layout, create the lists, attach the adapter, then add
 * listeners. The adapter is built on the tabItems list, so the lists must exist first. Tab
 * selection changes recolor a tab's custom view only while customViews is empty, and are always
 * forwarded to an optional OnTabStateListener. The remaining setters either apply styling to the
 * tab bar at once or only store values.
 */
package com.zaldelia.lib.ui.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zaldelia.lib.ui.R;
import com.zaldelia.lib.ui.adapter.fragment.TabFragmentAdapter;
import com.zaldelia.lib.ui.adapter.fragment.TabItem;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * tab组件
 */
public class ViewTabPager extends LinearLayout {
    private TabLayout tabLayout;
    private TabPager viewPager;
    private TabFragmentAdapter<Fragment> adapter;
    private List<TabItem<Fragment>> tabItems;
    private List<String> titles;
    private List<Integer> tabIcons;
    /**
     * Both font colors stay -1 until setFontColor resolves real colors.
     */
    private int selectedFontColor = -1;
    private int normalFontColor = -1;
    private boolean isFontColorSet = false;
    private Context context;
    private View rootView;
    private float fontSize = 0f;
    /**
     * Maps a tab index to the badge visibility last applied, so setMsgState can skip repeated
     * calls.
     */
    private Map<Integer, Boolean> msgStates;
    /**
     * Width and height are -1 until setItemImageSize stores real sizes.
     */
    private int itemImageWidth = -1;
    private int itemImageHeight = -1;
    private List<View> customViews;
    private FragmentManager fragmentManager;
    private int msgResId = -1;
    private OnTabStateListener tabSelectListener;

    public ViewTabPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ViewTabPager(Context context) {
        this(context, null);
    }

    public ViewTabPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initView(Context context) {
        this.context = context;
        // The context must be a FragmentActivity; any other context throws ClassCastException
        // during construction.
        fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        // The layout is inflated without a parent and then added with MATCH_PARENT params, so any
        // root layout params in the layout file are replaced.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.view_tab_pager, null, false);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.addView(rootView, rootParams);
        // Must run before initViewPager, which hands the tabItems list to the adapter.
        initLists();
        initViewPager();
        initTabListeners();
    }

    private void initLists() {
        tabItems = new ArrayList<>();
        titles = new ArrayList<>();
        tabIcons = new ArrayList<>();
        msgStates = new Hashtable<>();
        customViews = new ArrayList<>();
    }

    private void initViewPager() {
        viewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        adapter = new TabFragmentAdapter<>(fragmentManager, tabItems);
        viewPager.setAdapter(adapter);
        // setupWithViewPager makes the TabLayout build its tabs from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initTabListeners() {
        // Keeps the tab indicator following page swipes as well as page selections.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Built-in recoloring runs only while customViews is empty.
                if (0 == customViews.size()) {
                    updateTabColor(tab, true);
                }
                if (tabSelectListener != null) {
                    // The listener receives the tab's custom view, which is null for a tab that
                    // has none.
                    tabSelectListener.onSelected(tab.getCustomView());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (0 == customViews.size()) {
                    updateTabColor(tab, false);
                }
                if (tabSelectListener != null) {
                    tabSelectListener.onUnselected(tab.getCustomView());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tabSelectListener != null) {
                    tabSelectListener.onReselected(tab.getCustomView());
                }
            }
        });
    }

    /**
     * set on tab select listener
     *
     * @param listener listener
     */
    public void setOnTabSelectedListener(OnTabStateListener listener) {
        this.tabSelectListener = listener;
    }

    /**
     * Tabs without a custom view are left alone, and a custom view must contain tv_tab and iv_tab.
     * Text is recolored only when both colors are set.
     */
    private void updateTabColor(TabLayout.Tab tab, boolean isSelected) {
        View itemView = tab.getCustomView();
        if (itemView != null) {
            TextView textView = itemView.findViewById(R.id.tv_tab);
            ImageView imageView = itemView.findViewById(R.id.iv_tab);
            imageView.setSelected(isSelected);
            if (isFontColorSet) {
                textView.setTextColor(isSelected ? selectedFontColor : normalFontColor);
            }
        }
    }


    /**
     * Both resource ids are resolved to color ints at once, and the flag is set so updateTabColor
     * starts recoloring text.
     */
    public void setFontColor(int normalColorId, int selectedColorId) {
        this.normalFontColor = ContextCompat.getColor(context, normalColorId);
        this.selectedFontColor = ContextCompat.getColor(context, selectedColorId);
        this.isFontColorSet = true;
    }

    public void setItemImageSize(int width, int height) {
        this.itemImageWidth = width;
        this.itemImageHeight = height;
    }

    public int getCurrentItem() {
        return this.viewPager.getCurrentItem();
    }

    /**
     * The new state is stored only once it is shown, so a call made before the tab or its custom
     * view exists can be repeated later.
     */
    public void setMsgState(int index, boolean isShow) {
        // Repeating the stored state is a no-op; for example, setMsgState(2, true) twice updates
        // the badge only once. An index with no entry yet always proceeds.
        if (msgStates.containsKey(index) && msgStates.get(index) == isShow) {
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            View itemView = tab.getCustomView();
            if (itemView != null) {
                msgStates.put(index, isShow);
                View msgView = itemView.findViewById(R.id.iv_msg);
                // GONE rather than INVISIBLE, so a hidden badge takes no space in the tab.
                msgView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setTabLayoutBgColor(int colorId) {
        tabLayout.setBackgroundColor(ContextCompat.getColor(context, colorId));
    }

    /**
     * Replaces the tab bar's layout params with full width and the given height in pixels.
     */
    public void setTabItemHeight(int heightPx) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, heightPx);
        tabLayout.setLayoutParams(params);
    }

    public void setLineBackground(int colorId) {
        rootView.findViewById(R.id.view_line).setBackgroundColor(ContextCompat.getColor(context, colorId));
    }

    /**
     * The size is only stored in dp here; nothing shown applies it.
     */
    public void setFontDipSize(float dpSize) {
        this.fontSize = dpSize;
    }

    /**
     * Sets only the normal color and leaves isFontColorSet unchanged, so updateTabColor uses it
     * only after the two-color overload has been called.
     */
    public void setFontColor(int color) {
        this.normalFontColor = ContextCompat.getColor(context, color);
    }

    public void setIsScroll(boolean isScroll) {
        // Swipe enabling or disabling is left to TabPager.
        viewPager.setIsScroll(isScroll);
    }

    public void setMsgResId(int msgResId) {
        this.msgResId = msgResId;
    }
}
