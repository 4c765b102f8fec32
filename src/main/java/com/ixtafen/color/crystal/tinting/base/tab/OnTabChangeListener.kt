/*
 * Callback receiving the zero-based position of a clicked tab view.
 */
package com.ixtafen.color.crystal.tinting.base.tab

interface OnTabChangeListener {
    fun onTabChange(position: Int)
}
