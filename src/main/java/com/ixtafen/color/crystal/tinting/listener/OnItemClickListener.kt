/*
 * A single-method callback that receives an item position.
 */
package com.ixtafen.color.crystal.tinting.listener

interface OnItemClickListener {

    fun onClickItem(position: Int)
}
