/*
 * Refresh hooks covering all items, one position's item or image, the theme list, or one theme's
 * image.
 */
package com.ixtafen.color.crystal.tinting.listener

interface OnHomeFragmentAgent {

    fun onUpdateAll()

    fun onNotifyItemImage(position: Int)

    fun onNotifyItem(position: Int)

    fun onNotifyThemeList()

    fun onThemeImageUp(theme: String)
}
