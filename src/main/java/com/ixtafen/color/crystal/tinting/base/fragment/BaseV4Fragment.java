/*
 * Base fragment that builds its view once, reuses it, and runs setup hooks in a fixed order. It
 * adds lazy loading driven by setUserVisibleHint: onLazyData runs once, when the fragment is both
 * initialised and visible, whichever happens last. Visibility changes after initialisation go to
 * onFragmentVisible and onFragmentHint. Registered clicks are filtered through
 * ClickEventUtils.doubleEventView before onUnDoubleClickView.
 */
package com.ixtafen.color.crystal.tinting.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zaldelia.utils.ClickEventUtils;

public abstract class BaseV4Fragment extends Fragment implements View.OnClickListener {

    public Context mContext;
    public ViewGroup mViewGroup;
    /**
     * This is the runtime class name, so each subclass gets its own tag.
     */
    protected final String TAG = getClass().getName();
    public View mView;

    private boolean isInit = false;
    private boolean isFragmentVisible = false;
    private boolean isLazyEnd = false;

    /**
     * Valid only after onCreateView has set mView; before that it throws NullPointerException.
     */
    public View findViewById(int id) {
        return mView.findViewById(id);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On any later call, such as when the view is rebuilt, the cached mView is returned
        // without inflating again or rerunning the hooks.
        if (!isInit) {
            mContext = getContext();
            mViewGroup = container;
            isInit = true;
            mView = setContentView(inflater, container, savedInstanceState);
            onFindView();
            onInitView();
            onInitData();
            // This covers a setUserVisibleHint(true) that arrived before creation: isInit was
            // false then, so the lazy load happens here.
            lazyData();
            onInitListener();
        }
        return mView;
    }

    protected abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isFragmentVisible = isVisibleToUser;

        // This is called on every hint, changed or not; the isLazyEnd flag limits onLazyData to a
        // single call.
        lazyData();

        if (isInit) {
            if (isVisibleToUser) {
                onFragmentVisible();
            } else {
                onFragmentHint();
            }
        }
    }

    protected void onFindView() {
    }

    protected void onInitView() {
    }

    protected void onInitData() {
    }

    protected void onInitListener() {
    }

    protected void onLazyData() {
    }

    public void onFragmentHint() {
    }

    public void onFragmentVisible() {
    }


    private void lazyData() {
        if (!isLazyEnd && isInit && isFragmentVisible) {
            isLazyEnd = true;
            onLazyData();
        }
    }

    public void addClickListener(View view) {
        view.setOnClickListener(this);
    }

    protected void addClickListener(View... views) {
        for (View view : views) {
            addClickListener(view);
        }
    }

    /**
     * 添加点击监听
     */
    protected void addClickListener(@IdRes int... ids) {
        for (@IdRes int id : ids) {
            addClickListener(id);
        }
    }

    /**
     * 添加点击监听
     */
    protected void addClickListener(@IdRes int id) {
        addClickListener(findViewById(id));
    }

    @Override
    public void onClick(View v) {
        if (ClickEventUtils.doubleEventView(v.getId())) {
            return;
        }
        onUnDoubleClickView(v);
    }

    protected void onUnDoubleClickView(View v) {
    }
}
