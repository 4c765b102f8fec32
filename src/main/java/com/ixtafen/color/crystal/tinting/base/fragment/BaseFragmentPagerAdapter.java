package com.ixtafen.color.crystal.tinting.base.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Pager adapter over a live list of tagged fragments. The list is kept by reference, so pages added
 * to it later show after notifyDataSetChanged.
 */
public class BaseFragmentPagerAdapter extends TagFragmentPagerAdapter<Fragment> {
    private final List<TagObject<Fragment>> mFragments;

    public BaseFragmentPagerAdapter(FragmentManager fm, List<TagObject<Fragment>> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public TagObject<Fragment> getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
