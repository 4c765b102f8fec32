package com.zaldelia.svg.factory.model.gradient

import android.graphics.Color

/**
 * A solid fill (mode 0). LinearColor (mode 1) and RadialColor (mode 2) extend it; their default
 * colour is the first stop. Instances compare by identity.
 */
open class BaseGradient(private val color: Int) {

    constructor(color: String) : this(Color.parseColor(color))

    /** 0 solid, 1 linear, 2 radial. */
    open val mode: Int
        get() = 0

    open fun getDefaultColor(): Int = color
}
