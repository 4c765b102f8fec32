/*
 * Base FragmentActivity that runs a fixed setup sequence in onCreate, applies optional enter and
 * exit transitions, and routes clicks through a fast-click filter to onViewClick. Subclasses
 * override only the hooks they need. The order is shouldFinish, then onInit, readIntentExtras,
 * initState, initViews, initData and onReady.
 */
package com.zaldelia.lib.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zaldelia.lib.ui.util.ClickFilter;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
    protected final String logTag = getClass().getName();
    protected Context context;


    protected void setClickListenersForIds(int... ids) {
        for (int id : ids) {
            setClickListenerForId(id);
        }
    }


    protected void setClickListenerForId(int id) {
        setClickListener(findViewById(id));
    }

    /**
     * A null view, for example from an id missing in the layout, throws NullPointerException here.
     */
    protected void setClickListener(View view) {
        view.setOnClickListener(this);
    }

    protected void setClickListeners(View... views) {
        for (View view : views) {
            setClickListener(view);
        }
    }


    /**
     * The pair {-1, -1} means no custom transition. If either slot differs from -1, both values go
     * to overridePendingTransition.
     */
    protected int[] getEnterAnimations() {
        return new int[]{-1, -1};
    }

    protected int[] getExitAnimations() {
        return new int[]{-1, -1};
    }

    @Override
    public void finish() {
        // The exit transition is set after super.finish so it applies to this activity's closing
        // animation.
        super.finish();

        int[] exitAnimations = getExitAnimations();
        if (exitAnimations[0] != -1 || exitAnimations[1] != -1) {
            overridePendingTransition(exitAnimations[0], exitAnimations[1]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enter transitions are applied before super.onCreate runs.
        int[] enterAnimations = getEnterAnimations();
        if (enterAnimations[0] != -1 || enterAnimations[1] != -1) {
            overridePendingTransition(enterAnimations[0], enterAnimations[1]);
        }


        super.onCreate(savedInstanceState);
        // context is assigned before any hook runs, so every hook can use it.
        context = this;

        // When shouldFinish returns true, none of the setup hooks run.
        if (shouldFinish()) {
            finish();
        } else {
            onInit(savedInstanceState);
            // This receives the saved-state bundle, not the intent's extras; it is null on a first
            // launch.
            readIntentExtras(savedInstanceState);
            initState();
            initViews();
            initData(savedInstanceState);
            onReady();
        }
    }

    protected void onInit(Bundle savedInstanceState) {
    }

    protected void readIntentExtras(Bundle bundle) {
    }

    protected boolean shouldFinish(){
        return false;
    }

    protected void initState() {
    }

    protected void initViews() {
    }

    protected void initData(Bundle bundle){

    }

    protected void onReady() {

    }

    @Override
    public void onClick(View view) {
        // Clicks that ClickFilter reports as too fast for this view id are dropped and never reach
        // onViewClick.
        boolean fastClick = ClickFilter.isFastClick(view.getId());
        if (!fastClick) {
            onViewClick(view);
        }
    }

    protected void onViewClick(View view) {

    }


}
