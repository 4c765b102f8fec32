package com.zaldelia.svg.factory.model.gradient

import android.graphics.PointF
import android.graphics.Shader

/**
 * A radial gradient around mOutPoint with radius mRadius. mPositions null spreads the colours
 * evenly.
 */
class RadialColor @JvmOverloads constructor(
    @JvmField val mOutPoint: PointF,
    @JvmField val mRadius: Float,
    @JvmField val mColors: IntArray,
    @JvmField val mPositions: FloatArray? = null,
    private val tileMode: Shader.TileMode = Shader.TileMode.CLAMP
) : BaseGradient(mColors.firstOrNull() ?: 0) {

    override val mode: Int
        get() = 2

    fun getShaderTileMode(): Shader.TileMode = tileMode
}
