/*
 * Holds a tab's title, icon resource and fragment, all fixed at construction. TabFragmentAdapter
 * reads the title and fragment for each page.
 */
package com.zaldelia.lib.ui.adapter.fragment;

import androidx.fragment.app.Fragment;

public class TabItem<T extends Fragment> {
    private final String title;
    private final int iconRes;
    private final T fragment;

    public TabItem(String title, int iconRes, T fragment) {
        this.title = title;
        this.iconRes = iconRes;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public T getFragment() {
        return fragment;
    }
}
