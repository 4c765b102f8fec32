package com.zaldelia.lib.ui.adapter.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a list of tab items, kept by reference: count, pages and titles follow the list.
 */
public class TabFragmentAdapter<T extends Fragment> extends FragmentPagerAdapter {
    private final List<TabItem<T>> tabItems;

    public TabFragmentAdapter(FragmentManager fragmentManager, List<TabItem<T>> tabItems) {
        super(fragmentManager);
        this.tabItems = tabItems;
    }

    @Override
    public Fragment getItem(int position) {
        return tabItems.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return tabItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabItems.get(position).getTitle();
    }
}
