/*
 * Sets the layout from getLayoutResId as the content view in onInit, once the parent's onInit has
 * run.
 */
package com.zaldelia.lib.ui.activity

import android.os.Bundle

abstract class BaseCompatFragmentActivity : BaseFragmentActivity() {

    override fun onInit(savedInstanceState: Bundle?) {
        super.onInit(savedInstanceState)
        setContentView(getLayoutResId())
    }

    /**
     * 界面布局
     * @return 布局资源id
     */
    abstract fun getLayoutResId(): Int
}
