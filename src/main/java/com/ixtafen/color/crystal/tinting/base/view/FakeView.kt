/*
 * Hosts an inflated layout as a child of a given ViewGroup: show adds it and dismiss removes it.
 * Construction calls setContentView and then the four hooks in a fixed order, so views are found
 * before they are initialised and listeners come last. Clicks registered through addClickListener
 * go to onClick, which drops repeats judged by ClickEventUtils before calling onUnDoubleClickView.
 */
package com.ixtafen.color.crystal.tinting.base.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import com.zaldelia.utils.ClickEventUtils

abstract class FakeView(
    val mContext: Context,
    val mViewGroup: ViewGroup
) : View.OnClickListener {

    val mDecorView: View

    /**
     * This runs in the base constructor, before any subclass property initialisers, so overridden
     * hooks see the subclass's own fields still uninitialised.
     */
    init {
        val layoutInflater = LayoutInflater.from(mContext)
        mDecorView = setContentView(layoutInflater, mViewGroup)
        onFindView()
        onInitView()
        onInitData()
        onInitListener()
    }

    abstract fun setContentView(layoutInflater: LayoutInflater, viewGroup: ViewGroup): View

    protected open fun onFindView() = Unit

    protected open fun onInitView() = Unit

    protected open fun onInitData() = Unit

    protected open fun onInitListener() = Unit

    /**
     * 都需要重写这个方法,不应该使用OnClickListener回调。
     * @param view 已确认不是快速点击的view
     */
    protected open fun onUnDoubleClickView(view: View) = Unit

    fun <T : View> findViewById(@IdRes id: Int): T = mDecorView.findViewById(id)

    fun addClickListener(view: View) {
        view.setOnClickListener(this)
    }

    open fun show() {
        // Existing layout params are kept; otherwise the view fills the parent.
        val layoutParams = mDecorView.layoutParams ?:
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Adding a view that already has a parent throws, so an existing copy is removed first. A
        // second show() therefore moves the view to the top instead.
        if (mViewGroup.indexOfChild(mDecorView) != -1) {
            mViewGroup.removeView(mDecorView)
        }
        mViewGroup.addView(mDecorView, mViewGroup.childCount, layoutParams)
    }

    open fun dismiss() {
        if (mViewGroup.indexOfChild(mDecorView) != -1) {
            mViewGroup.removeView(mDecorView);
        }
    }

    fun isShowing(): Boolean {
        return mViewGroup.indexOfChild(mDecorView) != -1
    }

    protected fun addClickListener(vararg views: View) {
        for (view in views) {
            addClickListener(view)
        }
    }

    protected fun addClickListener(vararg viewId: Int) {
        for (id in viewId) {
            addClickListener(id)
        }
    }

    protected fun addClickListener(viewId: Int) {
        val view = mDecorView.findViewById<View>(viewId)
        view.setOnClickListener(this)
    }

    /**
     * The repeat check uses the view id, so views that share an id also share the filter.
     */
    override fun onClick(v: View) {
        val viewId = v.id
        if (ClickEventUtils.doubleEventView(viewId)) {
            return
        }
        onUnDoubleClickView(v)
    }
}
