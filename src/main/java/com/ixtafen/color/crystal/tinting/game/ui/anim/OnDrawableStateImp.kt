/*
 * Implements the drawable-state listener with empty callbacks and stores a position.
 */
package com.ixtafen.color.crystal.tinting.game.ui.anim

class OnDrawableStateImp(val mPosition: Int): OnDrawableStateListener {
    override fun onDismissDrawable(position: Int) {}

    override fun onShowDrawable(position: Int) {}

}
