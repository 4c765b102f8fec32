/*
 * Turns two-finger gestures into one Matrix and reports its scale and translation to the listener.
 * doublePointDown must come first to record the finger distance and midpoint; each doublePointMove
 * then pans by the midpoint shift and scales by the ratio of the new to the previous distance
 * around the new midpoint. The pan is damped once the matrix translation lies outside the range
 * allowed for its scale. Limits and bounds keep their default values in the code shown.
 */
package com.ixtafen.color.crystal.tinting.game.ui.event

import android.graphics.Matrix

import com.zaldelia.utils.CalculationUtils
import com.zaldelia.utils.MatrixUtils

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

class FakeEvent(val mListener: FullDispatchEvent.OnFullEventListener) {
    private var mDownPointDistance = 0.0
    private var mScaleCenterX = 0f
    private var mScaleCenterY = 0f
    private var mMaxScale = Float.MAX_VALUE
    private var mMinScale = 1f
    private var mBoundWidth = Float.MAX_VALUE
    private var mBoundHeight = Float.MAX_VALUE

    private val mAllMatrix = Matrix()

    /**
     * 计算两个指点在屏幕中的距离
     */
    private fun calculationPointDistance(x1: Float, y1: Float, x2: Float, y2: Float): Double {
        return sqrt((x1 - x2).toDouble().pow(2.0) + (y1 - y2).toDouble().pow(2.0))
    }

    /**
     * X and Y are damped independently by (1 - p)^2, where p is the overshoot as a fraction of
     * half the bound, capped at 1. Example: overshoot 25 with bound 100 gives p 0.5 and damp 0.25;
     * beyond half the bound the movement becomes zero.
     */
    private fun dampOffset(xOffset: Float, yOffset: Float) {
        val shrinkResult = getShrinkTranslate()
        val shrinkTranslateX = shrinkResult[0]
        val shrinkTranslateY = shrinkResult[1]
        val xPercent: Float
        val yPercent: Float
        var damp = 1f
        if (shrinkTranslateX != 0f) {
            val rightPercent = if (abs(shrinkTranslateX) > mBoundWidth / 2) 1f else abs(shrinkTranslateX) * 2 / mBoundWidth
            xPercent = getDampInterpolation(rightPercent)
            damp = xPercent
        }
        @Suppress("CanBeVal", "RedundantSuppression")
        var resultX = xOffset * damp
        @Suppress("CanBeVal", "RedundantSuppression")
        var resultY = yOffset
        if (shrinkTranslateY != 0f) {
            val bottomPercent = if (abs(shrinkTranslateY) > mBoundHeight / 2) 1f else abs(shrinkTranslateY) * 2 / mBoundHeight
            yPercent = getDampInterpolation(bottomPercent)
            resultY = yOffset * yPercent
        }
        mAllMatrix.postTranslate(resultX, resultY)
    }

    private fun getDampInterpolation(percent: Float): Float {
        return (1 - percent).toDouble().pow(2.0).toFloat()
    }

    /**
     * Returns the translation that would bring the matrix back into the range from -bound * (scale
     * - minScale) to 0, or 0 on an axis already inside it. Example: scale 2, min 1, bound 100
     * allows -100..0, so translation 20 gives -20 and translation -130 gives 30.
     */
    private fun getShrinkTranslate(): FloatArray {
        val nowScale = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X)
        val nowTransX = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_X)
        val nowTransY = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_Y)
        // Below the minimum scale the allowed range shrinks to exactly 0.
        val shrinkScale = if (nowScale < mMinScale) 0f else nowScale - mMinScale

        val shrinkBoundWidth = mBoundWidth * shrinkScale
        val shrinkBoundHeight = mBoundHeight * shrinkScale

        val maxTranslateX = shrinkBoundWidth
        val minTranslateX = -maxTranslateX

        val maxTranslateY = shrinkBoundHeight
        val minTranslateY = -maxTranslateY

        val resultX: Float = if (nowTransX > 0) {
            -nowTransX
        } else if (nowTransX < minTranslateX) {
            minTranslateX - nowTransX
        } else 0f

        val resultY: Float = if (nowTransY > 0) {
            -nowTransY
        } else if (nowTransY < minTranslateY) {
            minTranslateY - nowTransY
        } else 0f

        return floatArrayOf(resultX, resultY)
    }

    /**
     * 双指放大、移动
     */
    fun doublePointDown(x1: Float, y1: Float, x2: Float, y2: Float) {
        mDownPointDistance = calculationPointDistance(x1, y1, x2, y2)
        mScaleCenterX = (x1 + x2) / 2
        mScaleCenterY = (y1 + y2) / 2
    }

    fun doublePointMove(x1: Float, y1: Float, x2: Float, y2: Float) {
        // The ratio is taken against the previous move, not the first touch, so scaling is applied
        // step by step. If the stored distance is zero, the ratio is infinite or NaN.
        val distance = (calculationPointDistance(x1, y1, x2, y2) / mDownPointDistance).toFloat()
        mDownPointDistance = calculationPointDistance(x1, y1, x2, y2)

        //记录当前缩放中心
        val centerX = (x1 + x2) / 2
        val centerY = (y1 + y2) / 2

        //对中心处进行阻尼补正
        dampOffset(centerX - mScaleCenterX, centerY - mScaleCenterY)

        mScaleCenterX = centerX
        mScaleCenterY = centerY

        val nowScale = MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X)
        // The target scale nowScale * distance and the limits Float.MIN_VALUE and mMaxScale are
        // passed to CalculationUtils.postScale, whose result is used as the scale step.
        val midScale = CalculationUtils.postScale(nowScale, nowScale * distance, Float.MIN_VALUE, mMaxScale)

        mAllMatrix.postScale(midScale, midScale, mScaleCenterX, mScaleCenterY)

        mListener.onScaleAndMove(
            MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MSCALE_X),
            MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_X),
            MatrixUtils.getMatrixValue(mAllMatrix, Matrix.MTRANS_Y)
        )
    }
}
