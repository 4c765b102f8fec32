/*
 * A single-method callback for a new radius, usable as a Kotlin lambda.
 */
package com.zaldelia.lib.ui.view.fabutton

fun interface RadiusChangeListener {
    fun onRadiusChanged(radius: Float)
}
