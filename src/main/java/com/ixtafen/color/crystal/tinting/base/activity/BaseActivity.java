/*
 * Base activity that gives subclasses a fixed setup order through overridable hooks, optional
 * enter and exit transitions, debounced clicks routed to onViewClicked, and TrackingHelper reports
 * on resume, pause and back. onCreate calls restoreState, initView, initData, initListeners, then
 * onLayoutReady, unless shouldFinish returns true.
 */
package com.ixtafen.color.crystal.tinting.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixtafen.color.crystal.tinting.utils.TrackingHelper;
import com.zaldelia.utils.ClickUtils;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected Context context;
    /**
     * 用于打印日志的类名
     */
    protected final String className;

    {
        // getClass() yields the runtime subclass, so each subclass gets its own name.
        className = getClass().getName();
    }

    /**
     * 设置不进行过渡动画
     *
     * @return new int[]{-1,-1}
     */
    protected int[] getEnterAnimation() {
        //上一个activity动画和当前acition动画
        return new int[]{-1, -1};
    }

    /**
     * 设置不进行过渡动画
     *
     * @return new int[]{-1,-1}
     */
    protected int[] getExitAnimation() {
        return new int[]{-1, -1};
    }

    @Override
    public void finish() {

        // The exit transition is set after super.finish() because overridePendingTransition is
        // meant to follow finish directly.
        super.finish();

        int[] anim = getExitAnimation();
        // A pair of -1 is the no-animation sentinel; the override runs if either entry differs
        // from it.
        if(anim[0] != -1 || anim[1] != -1) {
            overridePendingTransition(anim[0], anim[1]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        int[] anim;

        anim = getEnterAnimation();
        if(anim[0] != -1 || anim[1] != -1) {
            overridePendingTransition(anim[0], anim[1]);
        }

        super.onCreate(savedInstanceState);

        this.context = this;
        if(shouldFinish()) {
            finish();
        } else {
            restoreState(savedInstanceState);
            initView();
            initData();
            initListeners(savedInstanceState);
            onLayoutReady();
        }
    }

    @Override
    public void onClick(View v) {
        // Repeat clicks that ClickUtils.isFastDoubleClick reports for this view id are dropped
        // before they reach onViewClicked.
        if(!ClickUtils.isFastDoubleClick(v.getId())) {
            onViewClicked(v);
        }
    }

    protected void onViewClicked(View v) {

    }

    protected void setClickListenerById(@IdRes int id) {
        // The id must exist in the current content view, so call this once the layout is set;
        // otherwise findViewById returns null and setClickListener throws.
        setClickListener(findViewById(id));
    }

    /**
     * 统一几个公共子View的点击事件
     */
    protected void setClickListener(View view) {
        view.setOnClickListener(this);
    }

    protected void setClickListeners(View... views) {

        for (View view : views) {
            setClickListener(view);
        }
    }

    protected void setClickListenersById(@IdRes int... views) {
        for (int id : views) {
            setClickListenerById(id);
        }
    }

    /**
     * 初始化ui，绑定布局
     */
    protected void initView() {}

    /**
     * 初始化数据
     */
    protected void initData() {}

    /**
     * 还原状态
     * @param savedInstanceState 保存传输的栈
     */
    protected void restoreState(Bundle savedInstanceState) {}

    /**
     * 初始化事件
     * @param savedInstanceState
     */
    protected void initListeners(Bundle savedInstanceState) {}

    /**
     * 提供布局加载的结束扩展方法
     */
    protected void onLayoutReady() {

    }

    /**
     * 手动退出当前Activity
     */
    protected boolean shouldFinish() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, resume is followed by afterResume; pause and backPressed likewise run
        // after the framework call.
        TrackingHelper.INSTANCE.resume();
        TrackingHelper.INSTANCE.afterResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TrackingHelper.INSTANCE.pause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TrackingHelper.INSTANCE.backPressed();
    }
}
