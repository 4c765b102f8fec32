/*
 * Applies an optional opening transition before creation and an optional closing one after finish.
 * Clicks go only to views registered through addClickListener, which use this activity as their
 * listener.
 */
package com.zaldelia.lib.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldelia.utils.ClickEventUtils;

/**
 * Activity base: sets the layout, then runs the hooks onFindView, onInitView, onInitData and onInitListener in
 * that order, and hands clicks that are not repeats to onUnDoubleClickView.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate and null before it.
     */
    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Needs exactly two ids, enter then exit. The pair -1, -1 is skipped. This runs before
        // super.onCreate.
        int[] openAnim = getOpenAnimId();
        if (openAnim != null && openAnim.length == 2 && !(openAnim[0] == -1 && openAnim[1] == -1)) {
            overridePendingTransition(openAnim[0], openAnim[1]);
        }
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout is set before onFindView, so the hooks can look views up. Overriding this
        // replaces setContentView(getLayoutId()).
        onCreateContentView(savedInstanceState);
        onFindView();
        onInitView();
        // savedInstanceState is null on a first creation and holds the saved state when recreated.
        onInitData(savedInstanceState);
        onInitListener();
    }

    protected abstract int getLayoutId();

    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(getLayoutId());
    }

    protected void onFindView() {
    }

    protected void onInitView() {
    }

    protected void onInitData(Bundle savedInstanceState) {
    }

    protected void onInitListener() {
    }

    protected int[] getOpenAnimId() {
        return null;
    }

    protected int[] getFinishAnimId() {
        return null;
    }

    @Override
    public void finish() {
        // Runs after super.finish and needs exactly two ids, enter then exit.
        super.finish();
        int[] finishAnim = getFinishAnimId();
        if (finishAnim != null && finishAnim.length == 2) {
            overridePendingTransition(finishAnim[0], finishAnim[1]);
        }
    }

    /**
     * Ids with no view in the current layout are skipped silently.
     */
    protected void addClickListener(int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    protected void addClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // doubleEventView sees only the view id, so views sharing one id, or having no id, are
        // judged together.
        if (!ClickEventUtils.doubleEventView(v.getId())) {
            onUnDoubleClickView(v);
        }
    }

    protected void onUnDoubleClickView(View v) {
    }
}
