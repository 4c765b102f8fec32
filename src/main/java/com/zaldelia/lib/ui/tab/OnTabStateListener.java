package com.zaldelia.lib.ui.tab;

import android.view.View;

/**
 * Tab selection changes; the view is the tab's custom view and may be null.
 */
public interface OnTabStateListener {
    void onSelected(View view);

    void onUnselected(View view);

    void onReselected(View view);
}
