package com.ixtafen.color.crystal.tinting.base.tab;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The home screen's page container for the tabs.
 */
public class TabPager extends ViewPager {

    public TabPager(Context context) {
        super(context);
    }

    public TabPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
