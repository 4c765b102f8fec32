/*
 * Holds the string tags naming linear and radial gradient kinds.
 */
package com.ixtafen.color.crystal.tinting.game.ui.presenter

object Gradient {
    /**
     * 线性渐变
     */
    const val LINEAR = "linear"
    /**
     * 辐射渐变
     */
    const val RADIAL = "radial"
}
