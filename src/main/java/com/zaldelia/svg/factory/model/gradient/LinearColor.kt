package com.zaldelia.svg.factory.model.gradient

import android.graphics.PointF
import android.graphics.Shader

/**
 * A linear gradient from mStartPoint to mEndPoint. mPositions null spreads the colours evenly.
 */
class LinearColor @JvmOverloads constructor(
    @JvmField val mStartPoint: PointF,
    @JvmField val mEndPoint: PointF,
    @JvmField val mColors: IntArray,
    @JvmField val mPositions: FloatArray? = null,
    private val tileMode: Shader.TileMode = Shader.TileMode.CLAMP
) : BaseGradient(mColors.firstOrNull() ?: 0) {

    override val mode: Int
        get() = 1

    fun getShaderTileMode(): Shader.TileMode = tileMode
}
