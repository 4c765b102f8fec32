/*
 * Draws short animated overlays on top of a zoomable SVG puzzle: a pulsing highlight on the
 * focused piece, a light-bar sweep and expanding rings when a piece is quick-filled, and faded
 * previews of unfilled pieces moved to given points. Callers first pass the piece map, the
 * unfilled-point map and the screen rectangle through bindData, then keep the view in step with
 * the picture through setPolyMatrix, setFocusPosition and the other setters. Each start method
 * runs a ValueAnimator whose update listener stores progress or alpha in a field and schedules a
 * redraw. onDraw reads those fields, and each draw helper checks its own state before drawing.
 * Piece paths are moved onto the screen with the shared scale and offset, and the scratch Path,
 * RectF and Paint are reset after each use.
 */
package com.ixtafen.color.crystal.tinting.game.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.core.view.ViewCompat

import com.ixtafen.color.crystal.tinting.base.listener.AnimatorImp
import com.ixtafen.color.crystal.tinting.config.Constants
import com.ixtafen.color.crystal.tinting.game.utils.DrawAnyUtils
import com.zaldelia.svg.factory.model.gradient.BaseGradient
import com.zaldelia.svg.factory.model.svg.SvgBaseBean
import com.zaldelia.utils.BitmapUtils
import com.zaldelia.utils.CalculationUtils

/**
 * 游戏关卡动画view，渐隐 渐现 渐变 等动画
 */
class PuzzleAnimationView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    companion object {
        private const val DURATION_TIME = 400L
        private val FLASH_COLOR = Color.parseColor("#FFC800")
        /**
         * Takes the top eight bits of the ARGB constant, so this is an alpha value from 0 to 255
         * rather than a full color.
         */
        private val ALPHA_NORMAL: Int = Constants.ALPHA_20 shr 24 and 0xff
    }

    /**
     * 当前快速铺色的位置
     */
    internal var mCurMergePosition = -1

    /**
     * 画笔对象
     */
    private val mBitmapPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    /**
     * 图片变换矩阵
     */
    private val mPolyMatrix by lazy {
        Matrix()
    }

    /**
     * 图片变换矩阵
     */
    private val mSingleMatrix by lazy {
        Matrix()
    }

    /**
     * svg填色后的数据列表
     */
    private var mPointsMap: LinkedHashMap<Int, SvgBaseBean>? = null

    /**
     * 提示未填色的数据列表
     */
    private var mIllegalPointMap: Map<Int, PointF>? = null

    /**
     * 屏幕矩形
     */
    private var mScreenRectF: RectF? = null


    /**
     * 当前图片的缩放比例
     */
    private var mScale = 1f

    /**
     * 当前图片X轴的偏移距离
     */
    private var mOffsetX = 0f

    /**
     * 当前图片Y轴的偏移距离
     */
    private var mOffsetY = 0f

    /**
     * 闪烁动画透明度
     */
    private var mFlashAlpha = 200

    /**
     * 当前聚焦的位置
     */
    private var mFocusPosition = -1

    /**
     * 是否开启碎片线索
     */
    private var isOpenFragmentClue = false

    /**
     * 当前是未填色的闪烁动画
     */
    private var isFlashAnim = false

    /**
     * 当前是移除提示点动画
     */
    private var isHideIllegalAnim = false

    /**
     * 当前是线索移动动画
     */
    private var isClueMoveAnim = false

    /**
     * 路径的宽度
     */
    private var mPaintWidth = 0.6f

    /**
     * 未填色的点的默认的透明度
     */
    private var mRecycleAlpha = ALPHA_NORMAL

    /**
     * 铺色用的动画值
     */
    private var mMergeAnim: ValueAnimator? = null

    /**
     * 小game快速铺色的动画值
     */
    private var mMergeAnimIndex = -100f

    /**
     * path交合路径
     */
    private val mPorterDuff by lazy {
        PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    /**
     * 提示未填色的点的路径
     */
    private val mIndexesPath by lazy {
        Path()
    }

    /**
     * 提示未填色的点的区域
     */
    private val mIndexesRectF by lazy {
        RectF()
    }

    /**
     * Turns on anti-aliasing and bitmap filtering for the merge bitmap canvas, which has no Paint
     * flags of its own.
     */
    private val mDrawFilter: PaintFlagsDrawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    /**
     * 快速铺色用的bitmap
     */
    internal var mMergeAnimBitmap: Bitmap? = null

    init {
        // Renders the view into a hardware layer. The draw helpers then run saveLayer and DST_IN
        // masking inside it.
        setLayerType(LAYER_TYPE_HARDWARE, null)
        createPaint()
    }

    /**
     * 创建画笔
     */
    private fun createPaint() {
        mBitmapPaint.apply {
            color = Color.BLACK                 //画笔颜色
            strokeCap = Paint.Cap.ROUND         //设置线冒样式（ROUND圆形线冒）
            strokeJoin = Paint.Join.ROUND       //设置绘制时各图形的结合方式（ROUND当两个图形相交时，交叉部分变为圆弧）
            isFilterBitmap = true               //双线性过滤
            textAlign = Paint.Align.CENTER      //设置居中显示
            style = Paint.Style.FILL
        }
    }

    /**
     * 绘制闪动的路径
     */
    private fun drawFlashPath(canvas: Canvas, matrix: Matrix) {
        //闪烁路径
        if (mPointsMap == null)
            return
        // Highlights only while the flash animator runs, fragment clues are on and a piece is
        // focused. The bean must also report the same position as its map key.
        if (isOpenFragmentClue && isFlashAnim && mFocusPosition != -1) {
            val bean = mPointsMap!![mFocusPosition] ?: return
            if (mFocusPosition == bean.position) {
                if (inScreen(matrix, bean.path, mIndexesPath)) {
                    // mFlashAlpha is shifted into the top byte and added to the flash color, so
                    // the highlight follows the 40 to 200 animator value.
                    drawSelectPoint(canvas, mIndexesPath, FLASH_COLOR + (mFlashAlpha shl 24))
                }
            }
        }
    }

    /**
     * 绘制错误的点
     */
    private fun drawIllegalPath(canvas: Canvas, scale: Float, offsetX: Float, offsetY: Float) {
        //未填色提示
        // 1 没有聚焦位置的时候呈现      2 隐藏动画或线索移动动画进行的时候呈现
        //只有在透明度不为0的时候  才进行绘制
        if (mPointsMap != null && mIllegalPointMap != null && mRecycleAlpha > 0
                && (mFocusPosition == -1 || isHideIllegalAnim || isClueMoveAnim)) {
            for (i in mIllegalPointMap!!.keys) {
                val illegalPoint = mPointsMap!![i]
                val stopPoint = mIllegalPointMap!![i]
                if (illegalPoint != null && stopPoint != null) {
                    // Moves the piece so its center lands on the stop point, then applies the
                    // picture scale and offset. Example: center (50,80) and stop (10,20) give a
                    // shift of (-40,-60); scale 2 and offset (5,5) then put the center at (25,45).
                    setTransformIllegalMatrix(mSingleMatrix, illegalPoint.gCenterPoint.x, illegalPoint.gCenterPoint.y, stopPoint, scale, offsetX, offsetY)
                    // inScreen leaves the transformed path in mIndexesPath, and it is drawn right
                    // away before the next call overwrites it.
                    if (inScreen(mSingleMatrix, illegalPoint.path, mIndexesPath)) {
                        drawIllegalPoint(canvas, mSingleMatrix, mIndexesPath, illegalPoint.baseGradient)
                    }
                }
            }
        }
    }

    /**
     * 给未填色的点添加渐变，和描边
     */
    private fun drawIllegalPoint(canvas: Canvas, matrix: Matrix, path: Path, gradient: BaseGradient) {
        // At the resting alpha the fill uses ALPHA_NORMAL (204). During a fade it follows
        // mRecycleAlpha.
        val alpha = if (mRecycleAlpha == ALPHA_NORMAL) ALPHA_NORMAL else mRecycleAlpha
        DrawAnyUtils.setPaintShader(matrix, mBitmapPaint, gradient, alpha)
        canvas.drawPath(path, mBitmapPaint)

        //描边
        mBitmapPaint.style = Paint.Style.STROKE
        if (mRecycleAlpha == ALPHA_NORMAL) {
            DrawAnyUtils.setPaintShader(matrix, mBitmapPaint, gradient, ALPHA_NORMAL, 0, 16, 24, 16)
        } else {
            DrawAnyUtils.setPaintShader(matrix, mBitmapPaint, gradient, mRecycleAlpha)
        }
        canvas.drawPath(path, mBitmapPaint)
        // Puts the shared paint back to the FILL, black, no-shader state from createPaint, so
        // later helpers start from known settings.
        mBitmapPaint.style = Paint.Style.FILL
        mBitmapPaint.color = Color.BLACK
        mBitmapPaint.shader = null
    }

    /**
     * 手动调用onDraw重绘方法
     */
    internal fun reDraw() {
        // Schedules the invalidate for the next animation frame instead of drawing now, so several
        // field updates in one frame lead to a single onDraw.
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * 结束移动点
     */
    fun endMovePoint() {
        reDraw()
    }

    /**
     * 未填色点改变
     */
    fun illegalPointMapChange() {
        reDraw()
    }

    /**
     * 根据缩放和偏移重置矩阵
     */
    private fun resetMatrixValue() {
        mPolyMatrix.apply {
            // Scale comes first and translation is added after it, so a point maps as x * mScale +
            // mOffsetX. Example: x 10, scale 2, offset 30 gives 50.
            setScale(mScale, mScale)
            postTranslate(mOffsetX, mOffsetY)
        }
    }

    /**
     * 设置未填色的点的矩阵
     */
    private fun setTransformIllegalMatrix(matrix: Matrix, svgGCenterX: Float, svgGCenterY: Float, stopPoint: PointF, scale: Float, offsetX: Float, offsetY: Float) {
        matrix.apply {
            setTranslate(-svgGCenterX + stopPoint.x, -svgGCenterY + stopPoint.y)
            postScale(scale, scale)
            postTranslate(offsetX, offsetY)
        }
    }

    /**
     * 变换path并判断其是否在屏幕内
     */
    private fun inScreen(matrix: Matrix, srcPath: Path, destPath: Path): Boolean {
        // Writes the result into destPath and its bounds into the shared mIndexesRectF. The
        // caller's path reference is left as it was.
        srcPath.transform(matrix, destPath)
        destPath.computeBounds(mIndexesRectF, false)
        // The on-screen check is left to CalculationUtils against the rectangle passed to
        // bindData.
        return CalculationUtils.inScreen(mScreenRectF, mIndexesRectF)
    }

    /**
     * 画选中的路径
     */
    private fun drawSelectPoint(canvas: Canvas, path: Path, color: Int) {
        mBitmapPaint.color = color
        canvas.drawPath(path, mBitmapPaint)
        mBitmapPaint.color = Color.BLACK
    }

    /**
     * 绘制快速铺色用的bitmap
     */
    private fun drawMergeAnimBitmap(canvas: Canvas, matrix: Matrix) {
        // Draws only when a quick-fill is running and the frame bitmap is still usable. The bitmap
        // is rebuilt in the update listener of startMergeSingleAnimP, not here.
        if (mCurMergePosition == -1 || mPointsMap == null) return
        if (!BitmapUtils.isCanUse(mMergeAnimBitmap)) return
        val bean = mPointsMap!![mCurMergePosition] ?: return

        val pathMatrix = Matrix()
        val pathRectF = RectF()

        bean.path.computeBounds(pathRectF, false)
        // The bitmap was drawn with the piece's top-left at (0,0), so it is moved back to the path
        // bounds and then through the picture matrix.
        pathMatrix.setTranslate(pathRectF.left, pathRectF.top)
        pathMatrix.postConcat(matrix)

        canvas.drawBitmap(mMergeAnimBitmap!!, pathMatrix, null)
    }

    /**
     * 绘制闪电线
     */
    private fun drawMergeFlashAnim(canvas: Canvas, paint: Paint, matrix: Matrix) {
        if (mCurMergePosition == -1 || mPointsMap == null) {
            return
        }
        val bean = mPointsMap!![mCurMergePosition] ?: return

        val pathDst = Path()
        bean.path.transform(matrix, pathDst)
        val pathRect = RectF()
        val lineRectF = RectF()

        pathDst.computeBounds(pathRect, false)
        // The bar width is a sixth of the on-screen piece width, and the gap after it is half of
        // that, each at least 1px. Example: width 120 gives a bar of 20 and a gap of 10.
        var interval = (pathRect.width() / 6f).toInt()
        if (interval < 1) interval = 1

        var lineWidth = (interval.toFloat() / 2f).toInt()
        if (lineWidth < 1) lineWidth = 1

        // The layer is clipped to the piece bounds taken before pathRect is reused below for the
        // trailing bar.
        val sc = canvas.saveLayer(pathRect, paint, Canvas.ALL_SAVE_FLAG)
        val endPos = pathRect.width() + interval * 2
        // Example for a width of 120: endPos is 160, and the lead bar starts at left-20 when
        // progress is 0. It passes the right edge near progress 1, so the rest of the 0 to 2 run
        // draws nothing inside the piece.
        val lineLeft = pathRect.left - interval + mMergeAnimIndex * (endPos + lineWidth)
        lineRectF.set(lineLeft, pathRect.top, lineLeft + interval, pathRect.bottom)
        val lineLeft2 = lineRectF.left - lineRectF.width() - lineWidth
        // pathRect now holds a second, narrower bar that trails the first by one bar width.
        pathRect.set(lineLeft2, pathRect.top, lineRectF.left - lineRectF.width(), pathRect.bottom)

        paint.color = Color.WHITE
        canvas.drawRect(lineRectF, paint)
        canvas.drawRect(pathRect, paint)
        // DST_IN keeps the white bars only where the piece path covers them, so the sweep takes
        // the piece's shape.
        paint.xfermode = mPorterDuff
        canvas.drawPath(pathDst, paint)
        canvas.restoreToCount(sc)
        paint.xfermode = null
        paint.shader = null
    }

    /**
     * 绘制涟漪效果
     */
    private fun drawMergeRippleAnim(canvas: Canvas, paint: Paint, scale: Float, offsetX: Float, offsetY: Float) {
        if (mCurMergePosition == -1 || mPointsMap == null) {
            return
        }
        val bean = mPointsMap!![mCurMergePosition] ?: return
        val strokeWidth = paint.strokeWidth
        val style = paint.style

        val pathDst = Path()

        paint.strokeWidth = getStrokeWidth(scale * 2)
        paint.style = Paint.Style.STROKE

        val centerPos = FloatArray(2)
        val matrix = Matrix()
        val rippleMatrix = Matrix()
        matrix.setScale(scale, scale)
        matrix.postTranslate(offsetX, offsetY)

        matrix.mapPoints(centerPos, floatArrayOf(bean.gCenterPoint.x, bean.gCenterPoint.y))

        val mergeProgress = mMergeAnimIndex
        // Draws three rings. Ring i grows by progress/(i+1) of the scale, so the first ring grows
        // fastest.
        for (i in 0..2) {
            val targetScale = scale + (mergeProgress * scale / (i + 1))
            val ringScale = CalculationUtils.postScale(scale, targetScale, 1f, 20f)

            // Alpha falls by 300*progress/(i+1). At progress 0.5 this gives 50, 125 and 150. At
            // progress 2 the first ring is clamped to 0 and the third reaches 0.
            val alpha = 200 - (200f * mergeProgress * 3f / 2f / (i + 1)).toInt()
            rippleMatrix.set(matrix)
            // Scales around the piece's center in screen coordinates, so the rings spread out from
            // the middle of the piece rather than from the origin.
            rippleMatrix.postScale(ringScale, ringScale, centerPos[0], centerPos[1])

            DrawAnyUtils.setPaintShader(rippleMatrix, paint, bean.baseGradient, if (alpha < 0) 0 else if (alpha > 255) 255 else alpha)

            bean.path.transform(rippleMatrix, pathDst)
            canvas.drawPath(pathDst, paint)
        }
        paint.color = Color.BLACK
        paint.shader = null
        // Stroke width and style are saved above and put back, because the same paint is used for
        // the fills that follow.
        paint.strokeWidth = strokeWidth
        paint.style = style
    }

    /**
     * 动态计算描边的宽度
     */
    private fun getStrokeWidth(scale: Float): Float {
        val strokeWidth = mPaintWidth * scale * 0.1f
        // The width never drops below mPaintWidth and only grows once the scale passes 10.
        // Example: 0.6 at scale 20 gives 1.2.
        return if (strokeWidth < mPaintWidth) mPaintWidth else strokeWidth
    }

    /**
     * 获取svg当前聚焦色块的bitmap
     */
    private fun getSvgPathBitmap(curPosition: Int, paint: Paint): Bitmap? {
        var bitmap: Bitmap? = null
        val bean = mPointsMap!![curPosition]
        if (bean != null) {
            val boundsRectF = RectF()
            bean.path.computeBounds(boundsRectF, false)

            val w = boundsRectF.width().toInt()
            val h = boundsRectF.height().toInt()
            // Sides are cut to whole pixels with a minimum of 1, so a very thin or empty path
            // still yields a valid bitmap.
            bitmap = Bitmap.createBitmap(if (w < 1) 1 else w, if (h < 1) 1 else h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val matrix = Matrix()
            matrix.setTranslate(-boundsRectF.left, -boundsRectF.top)
            val srcPath = Path()
            srcPath.set(bean.path)
            srcPath.transform(matrix)
            paint.style = Paint.Style.FILL
            paint.color = Color.WHITE
            // The result is a white mask of the piece with its bounds' top-left at (0,0). It is
            // later used as the DST_IN source.
            canvas.drawPath(srcPath, paint)
            paint.shader = null
        }

        return bitmap
    }

    /**
     * 快速铺色，获取movingLine的bitmap
     */
    private fun getFlashRectBitmap(curPosition: Int, paint: Paint): Bitmap? {
        var bitmap: Bitmap? = null
        val bean = mPointsMap!![curPosition]
        if (bean != null) {
            val pathRect = RectF()
            val lineRectF = RectF()
            bean.path.computeBounds(pathRect, false)

            val pathMatrix = Matrix()
            pathMatrix.setTranslate(-pathRect.left, -pathRect.top)
            pathMatrix.mapRect(pathRect)

            var lineWidth = (pathRect.width() / 6f).toInt()
            if (lineWidth < 1) lineWidth = 1

            // Here the names are reversed from drawMergeFlashAnim: lineWidth is the wide bar and
            // interval is the narrow bar and the gap.
            val interval = (lineWidth.toFloat() / 2f).toInt().let {
                if (it >= 1) it else 1
            }
            val height = Math.abs((pathRect.bottom - pathRect.top).toInt()).let {
                if (it >= 1) it else 1
            }
            lineRectF.set(0f, 0f, interval.toFloat(), height.toFloat())
            // Example for a piece 120 wide: the narrow bar covers 0 to 10 and the wide bar covers
            // 20 to 40, so the bitmap is 40 wide.
            pathRect.set(lineRectF.right + interval, 0f, lineRectF.right + interval + lineWidth, height.toFloat())

            val width = Math.abs((pathRect.right - lineRectF.left).toInt()).let {
                if (it >= 1) it else 1
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            paint.style = Paint.Style.FILL
            paint.color = Color.WHITE

            val canvas = Canvas(bitmap)
            canvas.drawRect(lineRectF, paint)
            canvas.drawRect(pathRect, paint)
        }
        return bitmap
    }

    /**
     * 数值绑定svga数据
     */
    fun bindData(pointsMap: LinkedHashMap<Int, SvgBaseBean>, illegalPointMap: Map<Int, PointF>, screenRect: RectF) {
        // Only the references are stored. Later changes to the same maps show up on the next
        // redraw without calling this again.
        mPointsMap = pointsMap
        mIllegalPointMap = illegalPointMap
        mScreenRectF = screenRect
    }

    /**
     * 设置线索移动状态
     */
    fun setClueMoveState(isClueMove: Boolean) {
        isClueMoveAnim = isClueMove
    }

    /**
     * 设置聚焦的位置
     */
    fun setFocusPosition(position: Int) {
        mFocusPosition = position
    }

    /**
     * 是否开启碎片
     */
    fun setOpenFragmentClue(openFragmentClue: Boolean) {
        isOpenFragmentClue = openFragmentClue
    }

    /**
     * 设置图片变化的矩阵
     */
    fun setPolyMatrix(scale: Float, distanceX: Float, distanceY: Float) {
        mScale = scale
        mOffsetX = distanceX
        mOffsetY = distanceY
        // The matrix is rebuilt for the flash and merge helpers. The raw scale and offsets are
        // also kept, because the ripple and preview code build their own matrices from them.
        resetMatrixValue()
        reDraw()
    }

    /**
     * 开启动画   闪烁聚焦的点
     */
    fun startFlashAnimator(listener: AnimatorListenerAdapter) {
        isFlashAnim = true

        val first = ValueAnimator.ofInt(40, 200).apply {
            duration = (DURATION_TIME)
            // Two repeats mean the pulse plays three times, about 1200ms in all.
            repeatCount = 2
            interpolator = LinearInterpolator()
        }

        first.addListener(listener)

        first.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Also runs when the animator is cancelled, so the flag is always cleared.
                isFlashAnim = false
            }
        })

        first.addUpdateListener { animation ->
            if (mFocusPosition != -1) {
                mFlashAlpha = animation.animatedValue as Int
                reDraw()
            } else {
                // Losing focus ends the pulse early, because there is no longer a piece to
                // highlight.
                if (animation.isStarted)
                    animation.cancel()
            }
        }

        first.start()
    }

    /**
     * 开启动画  隐藏错误提示的点
     */
    fun startHideIllegalAnimator(draw: Boolean, isRecycler: Boolean, listener: Animator.AnimatorListener) {
        isHideIllegalAnim = true

        // Fades the previews from the resting alpha to 0 over 200ms.
        val first = ValueAnimator.ofInt(ALPHA_NORMAL, 0).apply {
            duration = (DURATION_TIME / 2)
            interpolator = LinearInterpolator()
        }

        first.addListener(listener)

        first.addListener(object : AnimatorImp() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The alpha goes back to the resting value once the fade ends. Previews reappear
                // unless the focus or the maps have changed by then.
                mRecycleAlpha = ALPHA_NORMAL
                isHideIllegalAnim = false
                reDraw()
            }
        })

        first.addUpdateListener { animation ->
            mRecycleAlpha = animation.animatedValue as Int
            // Redraws only when the caller asked for it and there is a focused piece or isRecycler
            // is set.
            if (draw && (mFocusPosition != -1 || isRecycler)) {
                reDraw()
            }
        }

        first.start()
    }

    /**
     * 开启快速铺色动画，线性忽隐忽现的效果
     */
    fun startMergeSingleAnim(position: Int, animationEnd: () -> Unit) {
        mMergeAnim?.apply {
            // Listeners are removed before cancel. Otherwise the old run's end callback would
            // reset the merge position and redraw during cancel.
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
        }

        mCurMergePosition = position
        // A single value makes the animator run from 0 to 2.
        mMergeAnim = ValueAnimator.ofFloat(2f).apply {
            duration = 600
        }
        mMergeAnim?.apply {
            addUpdateListener {
                if (mCurMergePosition != -1) {
                    mMergeAnimIndex = it.animatedValue as Float
                    reDraw()
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    mCurMergePosition = -1
                    reDraw()
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    // The caller's callback runs when the animation starts, not when it ends.
                    animationEnd()
                }
            })
            start()
        }
    }

    /**
     * 快速铺色动画，线性冲洗的效果
     */
    fun startMergeSingleAnimP(position: Int, animationEnd: () -> Unit) {
        mMergeAnim?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
        }

        // Frees the previous run's frame bitmap, since a new one is created below for this piece.
        BitmapUtils.recycle(mMergeAnimBitmap)

        // bindData must have been called first.
        val bean = mPointsMap!![position]
        if (bean == null) {
            // When the piece is missing, the callback still runs so the caller is not left
            // waiting.
            animationEnd()
            return
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val svgPathBitmap = getSvgPathBitmap(position, paint)
        if (svgPathBitmap == null) {
            animationEnd()
            return
        }

        val pathRect = RectF()
        bean.path.computeBounds(pathRect, false)

        val w = pathRect.width().toInt()
        val h = pathRect.height().toInt()
        mMergeAnimBitmap = Bitmap.createBitmap(if (w < 1) 1 else w, if (h < 1) 1 else h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mMergeAnimBitmap!!)
        canvas.drawFilter = mDrawFilter

        val matrix = Matrix()
        matrix.setTranslate(-pathRect.left, -pathRect.top)

        val flashRectBitmap = getFlashRectBitmap(position, paint)
        mCurMergePosition = position
        mMergeAnim = ValueAnimator.ofFloat(2f).apply {
            duration = 350
        }
        mMergeAnim?.apply {
            addUpdateListener {
                if (mCurMergePosition != -1) {
                    mMergeAnimIndex = it.animatedValue as Float
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    // Each frame clears the bitmap, draws the bar strip into a layer, masks it
                    // with the piece shape, and then merges the layer back.
                    val sc = canvas.saveLayer(0f, 0f, mMergeAnimBitmap!!.width.toFloat(), mMergeAnimBitmap!!.height.toFloat(), paint, Canvas.ALL_SAVE_FLAG)
                    val scaleValue = mMergeAnimBitmap!!.width + flashRectBitmap!!.width    //需要扫屏路径为扫动轨迹的两倍
                    // The strip starts fully off the left edge at progress 0 and ends just past
                    // the right edge at 2. Example: bitmap 120 and strip 40 give x -40, 40 and
                    // 120.
                    canvas.drawBitmap(flashRectBitmap!!, (mMergeAnimIndex * scaleValue / 2f) - flashRectBitmap!!.width, 0f, paint)
                    paint.xfermode = mPorterDuff
                    canvas.drawBitmap(svgPathBitmap, 0f, 0f, paint)
                    canvas.restoreToCount(sc)
                    paint.xfermode = null
                    reDraw()
                }
            }

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    mCurMergePosition = -1
                    // Recycles all three bitmaps of this run. drawMergeAnimBitmap has already
                    // stopped drawing, because the position was cleared first.
                    BitmapUtils.recycle(mMergeAnimBitmap, svgPathBitmap, flashRectBitmap)
                    reDraw()
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    animationEnd()
                }
            })
            start()
        }
    }

    /**
     * 取消动画
     */
    fun cancelAnimation() {
        // Clears the merge state first so no helper draws it again. The frame bitmap stays
        // allocated until destroy or the next quick-fill.
        mCurMergePosition = -1
        mMergeAnimIndex = -100f
        mMergeAnim?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
        }
    }

    /**
     * onDraw的绘图入栈代码
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //闪动代码块
        drawFlashPath(canvas, mPolyMatrix)

        //快速铺色代码块
        if (GamePolyView.isSdkMoreO) {
            drawMergeAnimBitmap(canvas, mPolyMatrix)
        } else {
            drawMergeFlashAnim(canvas, mBitmapPaint, mPolyMatrix)
        }
        drawMergeRippleAnim(canvas, mBitmapPaint, mScale, mOffsetX, mOffsetY)

        //未填色点渐现代码块
        drawIllegalPath(canvas, mScale, mOffsetX, mOffsetY)
    }

    /**
     * 关闭动画，释放缓存
     */
    fun destroy() {
        // Recycles the frame bitmap before cancelling, because removing the listeners means no end
        // callback will free it.
        BitmapUtils.recycle(mMergeAnimBitmap)
        cancelAnimation()
    }

}
