/*
 * Base for full-screen dialogs: the constructor applies a theme (Theme_white unless one is given),
 * stretches the window to fill the screen and sets the layout. It then runs four overridable setup
 * hooks in a fixed order. Clicks on views registered through addClickListener all reach onClick,
 * which passes them to onUnDoubleClickView unless ClickEventUtils.doubleEventView returns true for
 * the view's id.
 */
package com.ixtafen.color.crystal.tinting.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.ixtafen.color.crystal.tinting.R;
import com.zaldelia.utils.ClickEventUtils;

public class BaseDialog extends Dialog implements View.OnClickListener {
    protected Context mContext;

    public BaseDialog(@NonNull Context context, int layoutId) {
        this(context, R.style.Theme_white, layoutId);
    }

    public BaseDialog(@NonNull Context context, int themeResId, int layoutId) {
        super(context, themeResId);
        init(context, layoutId);
    }

    /**
     * This runs from the superclass constructor, so subclass field initializers have not run yet
     * when the hooks execute. A hook must not rely on them, and a field it assigns that also has
     * an initializer is overwritten afterwards.
     */
    private void init(Context context, int layoutId) {
        setCanceledOnTouchOutside(false);
        if (getWindow() != null){
            getWindow().setGravity(Gravity.CENTER);
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(lp);
        }
        mContext = context;
        setContentView(layoutId);

        onFindView();
        onInitView();
        onInitData();
        onInitListener();
    }

    protected void onFindView(){}
    protected void onInitView(){}
    protected void onInitData(){}
    protected void onInitListener(){}

    public void addClickListener(View view) {
        view.setOnClickListener(this);
    }

    protected void addClickListener(View... views) {
        for (View view : views) {
            addClickListener(view);
        }
    }

    protected void addClickListener(@IdRes int... ids) {
        for (int id : ids) {
            addClickListener(id);
        }
    }

    /**
     * The id must belong to the content view, because findViewById returns null otherwise and
     * setOnClickListener then throws NullPointerException.
     */
    protected void addClickListener(@IdRes int id) {
        addClickListener(findViewById(id));
    }

    @Override
    public void onClick(View v) {
        if (ClickEventUtils.doubleEventView(v.getId())){
            return;
        }
        onUnDoubleClickView(v);
    }

    protected void onUnDoubleClickView(View v){}
}
