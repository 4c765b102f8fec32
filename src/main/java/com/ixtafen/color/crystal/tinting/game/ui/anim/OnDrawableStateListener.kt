/*
 * Declares callbacks for showing or dismissing a drawable at a position.
 */
package com.ixtafen.color.crystal.tinting.game.ui.anim

interface OnDrawableStateListener {
    fun onDismissDrawable(position: Int)
    fun onShowDrawable(position: Int)
}
