/*
 * Holds the string tags naming the x and y axes.
 */
package com.ixtafen.color.crystal.tinting.game.ui.presenter

object AXIS {
    /**
     * x轴
     */
    const val X = "x"
    /**
     * y轴
     */
    const val Y = "y"
}
