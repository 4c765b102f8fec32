package com.ixtafen.color.crystal.tinting.base.tab

import android.view.View

/**
 * Tab selection callbacks of BaseTabLayout; each receives the tab's custom view.
 */
interface OnTabSelectedListener {

    fun onTabSelected(view: View?)

    fun onTabUnselected(view: View?)

    fun onTabReselected(view: View?)
}
