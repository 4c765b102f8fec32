/*
 * Refresh hooks for all items, or for the image at one position.
 */
package com.ixtafen.color.crystal.tinting.listener

interface OnMyWorkFragmentAgent {

    fun onUpdateAll()

    fun onNotifyItemImage(position: Int)
}
