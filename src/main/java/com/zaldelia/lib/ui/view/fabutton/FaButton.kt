/*
 * Draws a custom button entirely on the canvas: a shadow round rect, a face round rect that moves
 * down by up to maxPadding while pressed, a centred icon and text, a touch ripple clipped to the
 * face, and a slanted flash stripe. Attributes are read once in init; after that, setters change
 * fields, may recompute the size through computeSize, and schedule a redraw. Touches go from
 * onTouchEvent to handleTouch, which drives pressProgress, rippleRadius and rippleProgress through
 * animators, and onDraw reads those fields on every frame. Flash progress arrives through
 * updateFlashProgress, and attach, detach and setPlayFlash pass the view to AttachStateHelper.
 */
package com.zaldelia.lib.ui.view.fabutton

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.zaldelia.lib.ui.R
import com.zaldelia.lib.ui.imp.SimpleAnimatorListener
import com.zaldelia.lib.ui.util.TextDrawHelper

import kotlin.math.max
import kotlin.math.min

class FaButton(context: Context, attrs: AttributeSet?) :
    View(context, attrs, 0), FlashAnimatable {
    /**
     * SRC_IN keeps source pixels only where the destination already has alpha. The offscreen
     * builders use it to clip the ripple circle and the flash stripe to the rounded face shape.
     */
    private val xfermode: PorterDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    /**
     * Shared by the shadow and the face, so its colour is overwritten on each draw call. The
     * offscreen builders copy it as a template, so their colour changes never leak back into it.
     */
    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Used only to apply the fade alpha to the ripple bitmap; drawButton resets its alpha to 255
     * after each use.
     */
    private val ripplePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private var buttonColor: Int = Color.WHITE
    private var radiusListener: RadiusChangeListener? = null
    private var shadowColor: Int = Color.GRAY
    /**
     * Color.TRANSPARENT disables the ripple completely, because both startRippleAnimation and
     * fadeOutRipple return early on it.
     */
    private var pressColor = 0
    /**
     * Vertical travel of the face, which is also the height of the visible shadow strip. A value
     * of 0 disables the press animation in animatePress.
     */
    private var maxPadding = 6.0f
    /**
     * applyAttributes overwrites this, and its fallback is 100 ms.
     */
    private var pressDuration: Long = 150L
    /**
     * 0 means released and 1 means fully pressed. The face top is drawn at maxPadding *
     * pressProgress.
     */
    private var pressProgress = 0f
    /**
     * Opacity factor for the ripple, from 0 to 1. It is set to 1 when a ripple starts and animated
     * down to 0 by fadeOutRipple.
     */
    private var rippleProgress = 0f
    /**
     * The flash stripe is drawn only while this value is strictly between 0 and 1.
     */
    private var flashProgress = 0f
    /**
     * A fraction of the distance mx computed in getRippleBitmap, not a pixel radius. For example,
     * with mx = 120 and rippleRadius = 0.5, the circle radius is 60.
     */
    private var rippleRadius = 0f
    /**
     * Recorded on ACTION_DOWN and used as the ripple centre.
     */
    private var touchX = 0f
    private var touchY = 0f
    private var canClick = true
    private var flashColor = 0
    private var playFlash = false
    private var autoRadius = true
    private var cornerRadius = 0f
    private var text = ""
    private var textColor = Color.BLACK
    private var textSize = 10f
    private var textBold = false
    private var drawableId = 0
    /**
     * drawLabel draws an icon or text only when this value is "0".
     */
    private var gravity = "0"
    private var textBounds: Rect = Rect()
    private var pressAnimator: ValueAnimator? = null
    private var rippleAnimator: ValueAnimator? = null
    private var pressed = false
    private var hasWindowFocus = false
    /**
     * Holds the raw layout_width value, so it may be a pixel size, -1 (MATCH_PARENT) or -2
     * (WRAP_CONTENT). computeSize branches on it.
     */
    private var layoutWidth = -2
    private var layoutHeight = -2
    private var drawablePadding: Float = 0f
    /**
     * Bitmap drawn by drawIconAndLabel. computeSize measures the drawable's minimum size instead
     * of this bitmap.
     */
    private var icon: Bitmap? = null
    /**
     * Sets the flag without animating. The flag still gates release handling in handleTouch and
     * flash updates in updateFlashProgress.
     */
    fun setPress(isPressed: Boolean) {
        pressed = isPressed
    }

    /**
     * When attrs is null, every field keeps its initializer. This must run before initPaints,
     * because the paints copy buttonColor and textBold. getLayoutDimension returns the raw layout
     * value, including the MATCH_PARENT and WRAP_CONTENT constants, and defaults to WRAP_CONTENT.
     */
    private fun applyAttributes(attrs: AttributeSet?) {
        attrs ?: return
        val typedArray = context
            .obtainStyledAttributes(attrs, R.styleable.FaButton)
        layoutWidth = typedArray.getLayoutDimension(
            R.styleable.FaButton_android_layout_width,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutHeight = typedArray.getLayoutDimension(
            R.styleable.FaButton_android_layout_height,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        pressDuration =
            typedArray.getInteger(R.styleable.FaButton_press_duration, 100).toLong()
        maxPadding = typedArray.getDimension(R.styleable.FaButton_press_space, 6.0f)
        pressColor = typedArray.getColor(R.styleable.FaButton_press_color, Color.TRANSPARENT)
        buttonColor = typedArray.getColor(R.styleable.FaButton_button_color, Color.WHITE)
        shadowColor = typedArray.getColor(R.styleable.FaButton_button_shadow_color, Color.GRAY)
        cornerRadius = typedArray.getDimension(R.styleable.FaButton_radius, 0f)
        autoRadius = typedArray.getBoolean(R.styleable.FaButton_auto_radius, true)
        flashColor = typedArray.getColor(R.styleable.FaButton_flash_color, 0)
        playFlash = typedArray.getBoolean(R.styleable.FaButton_play_flash, false)
        canClick = typedArray.getBoolean(R.styleable.FaButton_can_click, true)
        text = typedArray.getString(R.styleable.FaButton_text) ?: ""
        textColor = typedArray.getColor(R.styleable.FaButton_text_color, Color.BLACK)
        textSize = typedArray.getDimension(R.styleable.FaButton_text_size, 10f)
        textBold = typedArray.getBoolean(R.styleable.FaButton_text_bold, false)
        drawablePadding = typedArray.getDimension(R.styleable.FaButton_drawable_Padding, 0f)
        drawableId = typedArray.getResourceId(R.styleable.FaButton_drawable, 0)
        gravity = typedArray.getString(R.styleable.FaButton_gravity) ?: "0"
        // Every attribute has been read by now; the typed array must not be used after recycle.
        typedArray.recycle()
    }

    /**
     * Returns [width, height] in pixels. A side with a positive layout size is used as is; a
     * WRAP_CONTENT side is built from text bounds, drawable minimum size and padding; a
     * MATCH_PARENT side passes through as -1 for onMeasure to resolve. For example, with both
     * sides wrapped, text bounds of 80x20, a 24x24 drawable, drawablePadding 8 and padding 10 on
     * every side, the result is w = 24+8+80+20 = 132 and h = max(24,20)+20 = 44.
     */
    private fun computeSize(
        skip: Boolean
    ): IntArray {
        // 初始化文本画笔
        textPaint.textSize = textSize
        textPaint.isFakeBoldText = textBold

        // Both sides start at 0, so the wrap branches can add to them. With empty text and no
        // drawable, a wrapped side stays 0.
        var w = 0f
        var h = 0f
        if (layoutWidth > 0 && layoutHeight > 0) {
            // 固定宽高
            w = layoutWidth.toFloat()
            h = layoutHeight.toFloat()
        } else if (layoutWidth != ViewGroup.LayoutParams.WRAP_CONTENT
            && layoutHeight != ViewGroup.LayoutParams.WRAP_CONTENT
        ) {
            // 填充父窗口或固定尺寸
            w = layoutWidth.toFloat()
            h = layoutHeight.toFloat()
        } else if (layoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT &&
            layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT
        ) {
            // 适应内容
            textPaint.getTextBounds(text, 0, text.length, textBounds)
            // textBounds was just filled using textPaint, whose size and bold flag were set at the
            // top, so the measurement matches what drawLabel will draw.
            if (drawableId != 0 && !TextUtils.isEmpty(text)) {
                // 同时存在drawable和文本内容
                val drawable: Drawable? = ContextCompat.getDrawable(context, drawableId)
                var drawableWidth = 0f
                var drawableHeight = 0f
                if (drawable != null) {
                    // drawablePadding counts only when both icon and text are present, as the gap
                    // between them.
                    drawableWidth = (drawable.minimumWidth + drawablePadding)
                    drawableHeight = drawable.minimumHeight.toFloat()
                }
                w += (drawableWidth + textBounds.width() + paddingLeft + paddingRight)
                // The icon and text sit side by side, so the height takes the taller of the two
                // rather than their sum.
                h += (max(drawableHeight, textBounds.height().toFloat())
                        + paddingTop + paddingBottom)
            } else if (drawableId == 0) {
                // 仅存在文本内容
                if (!TextUtils.isEmpty(text)) {
                    w += (textBounds.width() + paddingLeft + paddingRight)
                    h += (textBounds.height() + paddingTop + paddingBottom)
                }
            } else {
                // 仅存在drawable
                val drawable = ContextCompat.getDrawable(context, drawableId)
                if (drawable != null) {
                    w += (drawable.minimumWidth + paddingLeft + paddingRight)
                    h += (drawable.minimumHeight + paddingTop + paddingBottom)
                }
            }
        } else if (layoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // 适应宽度
            h = layoutHeight.toFloat()
            textPaint.getTextBounds(text, 0, text.length, textBounds)
            if (drawableId != 0 && !TextUtils.isEmpty(text)) {
                // 同时存在drawable和文本内容
                val drawable: Drawable? = ContextCompat.getDrawable(context, drawableId)
                if (drawable != null) {
                    w += (drawable.minimumWidth + drawablePadding)
                }
                w += (textBounds.width() + paddingLeft + paddingRight)
            } else if (drawableId != 0) {
                // 仅存在drawable
                val drawable = ContextCompat.getDrawable(context, drawableId)
                if (drawable != null) {
                    w += (drawable.minimumWidth + paddingLeft + paddingRight)
                }
            } else if (!TextUtils.isEmpty(text)) {
                // 仅存在文本内容
                w += (textBounds.width() + paddingLeft + paddingRight)
            }
        } else if (layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // 适应高度
            w = layoutWidth.toFloat()
            textPaint.getTextBounds(text, 0, text.length, textBounds)
            if (drawableId != 0 && !TextUtils.isEmpty(text)) {
                // 同时存在drawable和文本内容
                val drawable: Drawable? = ContextCompat.getDrawable(context, drawableId)
                var drawableHeight = 0f
                if (drawable != null) {
                    drawableHeight = drawable.minimumHeight.toFloat()
                }
                h += (max(drawableHeight, textBounds.height().toFloat())
                        + paddingTop + paddingBottom)
            } else if (drawableId != 0) {
                // 仅存在drawable
                val drawable = ContextCompat.getDrawable(context, drawableId)
                if (drawable != null) {
                    h += (drawable.minimumHeight + paddingTop + paddingBottom)
                }
            } else if (!TextUtils.isEmpty(text)) {
                // 仅存在文本内容
                h += (textBounds.height() + paddingTop + paddingBottom)
            }
        }
        // onMeasure passes skip = true. Setters pass false, so a changed content size is written
        // back into layoutParams, and assigning layoutParams requests a new layout.
        if (!skip) {
            // 更新布局参数
            var params = layoutParams
            // Before the view has a parent, there may be no params, so plain LayoutParams built
            // from the attribute values are used instead.
            if (params == null) {
                params = ViewGroup.LayoutParams(
                    layoutWidth, layoutHeight
                )
            }
            // Params are reassigned only on a real change, so an unchanged size does not request
            // another layout. A MATCH_PARENT side compares -1 with -1 and therefore counts as
            // unchanged.
            if (params.width != w.toInt() || params.height != h.toInt()) {
                params.width = w.toInt()
                params.height = h.toInt()
                layoutParams = params
            }
        }
        // toInt truncates, so a measured width of 131.6 becomes 131.
        return intArrayOf(w.toInt(), h.toInt())
    }

    /**
     * The listener receives the pixel offset maxPadding * pressProgress on every frame of the
     * press animation.
     */
    fun setOnRadiusButtonListener(radiusListener: RadiusChangeListener?) {
        this.radiusListener = radiusListener
    }

    /**
     * CENTER alignment makes drawText's x the horizontal centre of the text, which the x values in
     * drawIconAndLabel rely on.
     */
    private fun initPaints() {
        backgroundPaint.also {
            it.strokeCap = Paint.Cap.ROUND
            it.color = buttonColor
            it.style = Paint.Style.FILL
        }

        textPaint.also {
            it.strokeCap = Paint.Cap.ROUND
            it.isFakeBoldText = textBold
            it.textAlign = Paint.Align.CENTER
        }
    }

    /**
     * Colours are read at draw time, so only a redraw is needed, not a new measurement.
     */
    fun setButtonColor(buttonColor: Int, shadowColor: Int) {
        this.buttonColor = buttonColor
        this.shadowColor = shadowColor
        invalidateView()
    }

    /**
     * No size is recomputed here, even though the face height and the auto radius depend on this
     * value.
     */
    fun setMaxPadding(maxPadding: Float) {
        this.maxPadding = maxPadding
        invalidateView()
    }

    /**
     * Changing the text can change a wrapped size, so the size is recomputed and written to
     * layoutParams before the redraw.
     */
    fun setText(text: String) {
        this.text = text
        computeSize(false)
        invalidateView()
    }

    /**
     * Text colour is applied in drawLabel on each draw, so it needs no resize.
     */
    fun setTextColor(textColor: Int) {
        this.textColor = textColor
        invalidateView()
    }

    fun setTextSize(textSize: Float) {
        this.textSize = textSize
        computeSize(false)
        invalidateView()
    }

    /**
     * The icon bitmap is re-decoded here, and 0 clears it, so the drawn icon and the measured
     * drawable stay the same resource.
     */
    fun setDrawableId(drawableId: Int) {
        this.drawableId = drawableId
        icon = if (drawableId != 0) BitmapFactory.decodeResource(resources, drawableId) else null
        computeSize(false)
        invalidateView()
    }

    /**
     * Only gates the press and ripple animations in handleTouch; super.onTouchEvent still runs for
     * every event.
     */
    fun setCanClick(canClick: Boolean) {
        this.canClick = canClick
    }

    /**
     * Does not call updateAttachState, so a new colour affects attaching only on the next attach
     * or setPlayFlash(true).
     */
    fun setFlashColor(mFlashColor: Int) {
        this.flashColor = mFlashColor
    }

    /**
     * With true, the view is attached only if flashColor is non-zero. With false, it is detached
     * and flashProgress is cleared.
     */
    fun setPlayFlash(playFlash: Boolean) {
        this.playFlash = playFlash
        updateAttachState(playFlash)
    }

    /**
     * Schedules onDraw for the next animation frame. Every setter and every animator update goes
     * through here.
     */
    private fun invalidateView() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * On a press, the touch point is recorded, the face starts moving down, and the ripple grows
     * from 0 over 500 ms. A release acts only if a press was recorded, so presses ignored because
     * canClick was false are also ignored on release.
     */
    fun handleTouch(pressed: Boolean, event: MotionEvent) {
        if (pressed) {
            if (canClick) {
                this.pressed = true
                touchX = event.x
                touchY = event.y
                animatePress(true)
                startRippleAnimation(0f, 500, null)
            }
        } else {
            if (this.pressed) {
                this.pressed = false
                animatePress(false)
                if (rippleRadius < 1) {
                    // A release during growth finishes the ripple from its current radius in 80
                    // ms, then fades it. For example, releasing at 0.4 animates 0.4 to 1 and then
                    // fades; a full-size ripple fades at once.
                    startRippleAnimation(rippleRadius, 80) { fadeOutRipple() }
                } else {
                    fadeOutRipple()
                }
            }
        }
    }

    /**
     * ACTION_MASK strips the pointer-index bits. Moves and other actions fall through untouched,
     * and super still handles click dispatch.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                handleTouch(true, event)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                handleTouch(false, event)
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * 波纹扩散动画
     * @param startValue Float
     * @param duration Long
     * @param func Function0<Unit>?
     */
    private fun startRippleAnimation(
        startValue: Float,
        duration: Long,
        func: (() -> Unit)?
    ) {
        // With no press colour, nothing animates and func is not invoked.
        if (pressColor == Color.TRANSPARENT) {
            return
        }
        // The ripple is fully opaque while it grows.
        rippleProgress = 1f
        // Listeners are removed before cancel because cancel also fires onAnimationEnd. Without
        // this, the old animator would run its end callback, such as fadeOutRipple or the reset of
        // rippleRadius to 0, against the new ripple.
        rippleAnimator?.removeAllListeners()
        rippleAnimator?.removeAllUpdateListeners()
        rippleAnimator?.cancel()
        // startValue lets a release continue from the current radius instead of restarting at 0.
        rippleAnimator = ValueAnimator.ofFloat(startValue, 1f).also {
            it.duration = duration
            it.interpolator = DecelerateInterpolator()
            it.addUpdateListener {
                rippleRadius = it.animatedValue as Float
                invalidateView()
            }
            // func runs when growth finishes. An animator replaced by a later call never runs it,
            // because its listeners were removed first.
            it.addListener(AnimationEndListener(func))
            it.start()
        }
    }

    /**
     * 波纹的渐变消散动画
     */
    private fun fadeOutRipple() {
        // A rippleProgress of 0 means the ripple has already faded, so no second fade starts.
        if (pressColor == Color.TRANSPARENT || rippleProgress == 0f) {
            return
        }
        // The opacity goes from 1 to 0 over 80 ms while the radius stays put.
        rippleAnimator = ValueAnimator.ofFloat(1f, 0f).also {
            it.duration = 80
            it.interpolator = DecelerateInterpolator()
            it.addUpdateListener {
                rippleProgress = it.animatedValue as Float
                invalidateView()
            }
            it.addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Resetting the radius stops drawButton from drawing the ripple and lets the
                    // flash be drawn again.
                    rippleRadius = 0f
                }
            })
            it.start()
        }
    }

    /**
     * Animates pressProgress from its current value toward 1 or 0, so a release mid-press reverses
     * from where the face is. Each run lasts the full pressDuration, even for partial travel.
     */
    private fun animatePress(enabled: Boolean) {
        if (maxPadding == 0f) {
            return
        }
        if (enabled && pressProgress == 1f) {
            return
        }
        if (!enabled && pressProgress == 0f) {
            return
        }
        // The old animator is stopped so that two animators never write pressProgress at the same
        // time.
        if (pressAnimator != null) {
            pressAnimator?.cancel()
            pressAnimator?.removeAllUpdateListeners()
        }
        pressAnimator = ValueAnimator
            .ofFloat(pressProgress, if (enabled) 1f else 0f)
        pressAnimator?.also {
            it.duration = pressDuration
            it.interpolator = DecelerateInterpolator()
            it.addUpdateListener {
                pressProgress = it.animatedValue as Float
                // For example, with maxPadding = 6 and pressProgress = 0.5, the listener receives
                // 3.
                radiusListener?.onRadiusChanged(maxPadding * pressProgress)
                invalidateView()
            }

            it.start()
        }
    }

    /**
     * In auto mode, the radius is half of the smaller side minus maxPadding. For a 200x60 view
     * with maxPadding = 6, that gives (60 - 6) / 2 = 27, which turns a short face into a pill.
     */
    private fun getRadius(): Float {
        return if (autoRadius) {
            (min(width, height) - maxPadding) / 2f
        } else {
            cornerRadius
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawButton(canvas)
    }

    /**
     * Order matters: the shadow goes first, the face covers all of it except a bottom strip of
     * maxPadding when released, then the ripple, then the label above the ripple, and the flash
     * last. The flash is skipped while a ripple is visible.
     */
    private fun drawButton(canvas: Canvas) {
        drawShadow(canvas, backgroundPaint, shadowColor)
        drawRoundBackground(canvas, backgroundPaint, buttonColor)
        val showRipple = rippleRadius > 0
        if (showRipple) {
            val bitmapRipple = getRippleBitmap()
            if (bitmapRipple != null) {
                // Opacity follows the fade, so a rippleProgress of 0.5 gives alpha 127.
                ripplePaint.alpha = (rippleProgress * 255).toInt()
                canvas.drawBitmap(bitmapRipple, 0f, 0f, ripplePaint)
                ripplePaint.alpha = 255
            }
        }
        drawLabel(canvas, textPaint)
        // getFlashBitmap allocates new bitmaps on every frame in which the flash is drawn.
        if (!showRipple && flashProgress > 0 && flashProgress < 1) {
            getFlashBitmap()?.also {
                canvas.drawBitmap(it, 0f, 0f, null)
            }
        }
    }

    /**
     *
     * @param canvas Canvas
     * @param textPaint Paint
     */
    private fun drawLabel(canvas: Canvas, textPaint: Paint) {
        // computeSize also changes textPaint, so size, colour and weight are set again before each
        // draw.
        textPaint.also {
            it.textSize = textSize
            it.color = textColor
            it.isFakeBoldText = textBold
        }
        // Any gravity value other than "0" draws no icon and no text.
        when (gravity) {
            "0" -> {
                drawIconAndLabel(canvas, textPaint)
            }
        }
    }

    /**
     * 居中绘制Drawable和文本
     * @param canvas Canvas
     * @param textPaint Paint
     */
    private fun drawIconAndLabel(canvas: Canvas, textPaint: Paint) {
        // The local copy gives a stable non-null value for the smart cast below.
        val bitmap = icon
        if (bitmap != null) {
            if (!TextUtils.isEmpty(text)) {
                textPaint.getTextBounds(text, 0, text.length, textBounds)
                // 同时存在 icon 和 文本
                val w = bitmap.width + drawablePadding + textBounds.width()
                val left = (width - w) / 2
                // The icon top follows the face. It is the face top plus half of the face height
                // minus the icon height. For height 60, maxPadding 6, a 24 px icon and no press,
                // that is 0 + (54 - 24) / 2 = 15.
                canvas.drawBitmap(
                    bitmap,
                    left,
                    maxPadding * pressProgress + (height - maxPadding - bitmap.height) / 2,
                    null
                )
                // Because of CENTER alignment, x is the text's left edge plus half its width. The
                // vertical centre of the moving face is passed to TextDrawHelper.getBaseline.
                canvas.drawText(
                    text,
                    left + bitmap.width + drawablePadding + textBounds.width() / 2f,
                    TextDrawHelper.getBaseline(
                        textPaint,
                        maxPadding * pressProgress + (height - maxPadding) / 2f
                    ),
                    textPaint
                )
            } else {
                // 仅存在 icon
                canvas.drawBitmap(
                    bitmap,
                    (width - bitmap.width) / 2f,
                    maxPadding * pressProgress + (height - maxPadding - bitmap.height) / 2,
                    null
                )
            }
        } else {
            // 仅存在文本内容
            if (!TextUtils.isEmpty(text)) {
                textPaint.getTextBounds(text, 0, text.length, textBounds)
                // Under CENTER alignment, this x works out to width / 2.
                canvas.drawText(
                    text,
                    (width - textBounds.width()) / 2f + textBounds.width() / 2f,
                    TextDrawHelper.getBaseline(
                        textPaint,
                        maxPadding * pressProgress + (height - maxPadding) / 2f
                    ), textPaint
                )
            }
        }
    }

    /**
     * The face spans height - maxPadding and its top moves with pressProgress. The offscreen
     * builders reuse it with Color.RED as an opaque mask; under SRC_IN, only the source colour
     * shows, so the red never appears.
     */
    private fun drawRoundBackground(canvas: Canvas, paint: Paint, color: Int) {
        val rad = getRadius()
        paint.color = color
        val rectF = RectF(
            0f, maxPadding * pressProgress,
            width.toFloat(), maxPadding * pressProgress + (height - maxPadding)
        )
        canvas.drawRoundRect(rectF, rad, rad, paint)
    }

    /**
     * 绘制阴影效果
     * @param canvas Canvas
     * @param paint Paint
     * @param color Int
     */
    private fun drawShadow(canvas: Canvas, paint: Paint, color: Int) {
        // The shadow stays fixed from maxPadding to the bottom and does not follow pressProgress.
        // A fully pressed face covers it exactly.
        paint.color = color
        val rad = getRadius()
        canvas.drawRoundRect(
            RectF(0f, maxPadding, width.toFloat(), height.toFloat()),
            rad, rad, paint
        )
    }

    @SuppressLint("DrawAllocation")
    private fun getFlashBitmap(): Bitmap? {
        // A zero-sized view gets no bitmap, because Bitmap.createBitmap rejects zero dimensions.
        if (width <= 0 || height <= 0) return null
        // A copy is used so that the red mask and the flash colour do not change backgroundPaint.
        val flashPaint = Paint(backgroundPaint)
        val bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawRoundBackground(Canvas(bgBitmap), flashPaint, Color.RED)
        val flashBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawFlashStripe(Canvas(flashBitmap), flashPaint, flashColor)
        val flashResultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val saveCanvas = Canvas(flashResultBitmap)
        Paint(backgroundPaint).also {
            saveCanvas.save()
            saveCanvas.drawBitmap(bgBitmap, 0f, 0f, it)
            // The mask is drawn normally, then the stripe is drawn with SRC_IN, so only the part
            // of the stripe inside the face survives.
            it.xfermode = xfermode
            saveCanvas.drawBitmap(flashBitmap, 0f, 0f, it)
            saveCanvas.restore()
            it.xfermode = null
        }
        // The two intermediate bitmaps are recycled here; the result is returned for the caller to
        // draw.
        bgBitmap.recycle()
        flashBitmap.recycle()
        return flashResultBitmap
    }

    /**
     * Draws a slanted parallelogram ox = width / 4 wide across the face's height, with x =
     * flashProgress * (width + ox). For width 200 at progress 0.4, x is 100, so the top edge spans
     * 100 to 150 and the bottom edge spans 50 to 100. At progress 1, the bottom-left corner
     * reaches 200 and the stripe has left the button.
     */
    private fun drawFlashStripe(canvas: Canvas, paint: Paint, color: Int) {
        val ox = width / 4f
        val ox2 = width + ox
        val path = Path()
        path.also {
            it.moveTo(flashProgress * ox2, maxPadding * pressProgress)
            it.lineTo(
                flashProgress * ox2 + ox,
                maxPadding * pressProgress
            )
            it.lineTo(
                flashProgress * ox2,
                maxPadding * pressProgress + (height - maxPadding)
            )
            it.lineTo(
                flashProgress * ox2 - ox,
                maxPadding * pressProgress + (height - maxPadding)
            )
            it.close()
        }
        paint.color = color
        canvas.drawPath(path, paint)
    }

    @SuppressLint("DrawAllocation")
    private fun getRippleBitmap(): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val ripplePaint = Paint(backgroundPaint)
        val bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawRoundBackground(Canvas(bgBitmap), ripplePaint, Color.RED)
        val rippleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(rippleBitmap)
        ripplePaint.color = pressColor
        // mx is the largest distance from the touch point to the left, top, right or released-face
        // bottom edge. For a 200x60 view with maxPadding 6 and a touch at (50, 20), that is
        // max(50, 20, 150, 34) = 150, so a rippleRadius of 0.5 draws a 75 px circle.
        val mx = max(
            max(touchX, touchY),
            max(width - touchX, height - maxPadding - touchY)
        )
        canvas.drawCircle(
            touchX, touchY, mx * rippleRadius, ripplePaint
        )
        val rippleResultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val rippleCanvas = Canvas(rippleResultBitmap)
        Paint(backgroundPaint).also {
            rippleCanvas.save()
            rippleCanvas.drawBitmap(bgBitmap, 0f, 0f, it)
            it.xfermode = xfermode
            rippleCanvas.drawBitmap(rippleBitmap, 0f, 0f, it)
            rippleCanvas.restore()
            it.xfermode = null
        }
        bgBitmap.recycle()
        rippleBitmap.recycle()
        return rippleResultBitmap
    }

    /**
     * Progress is accepted only while the button is not pressed and the window has focus.
     * Otherwise it is forced to 0 and no redraw is scheduled.
     */
    override fun updateFlashProgress(progress: Float) {
        super.updateFlashProgress(progress)
        if (!pressed && hasWindowFocus) {
            this.flashProgress = progress
            invalidateView()
        } else {
            this.flashProgress = 0f
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateAttachState(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        updateAttachState(false)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Stored only to gate the flash in updateFlashProgress.
        this.hasWindowFocus = hasWindowFocus
    }

    /**
     * Does nothing unless isLollipopOrLater holds. Attaching also needs playFlash and a non-zero
     * flashColor, while detaching always clears flashProgress so that no stale stripe is drawn.
     */
    private fun updateAttachState(attached: Boolean) {
        if (!isLollipopOrLater) {
            return
        }
        if (attached) {
            if (playFlash && flashColor != 0) {
                AttachStateHelper.attach(this)
            }
        } else {
            flashProgress = 0f
            AttachStateHelper.detach(this)
        }
    }

    /**
     * Measure specs are used only for MATCH_PARENT dimensions; otherwise computeSize decides. skip = true keeps measuring from
     * rewriting layoutParams, which would request another layout.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super sets a measured size first, and setMeasuredDimension below replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = computeSize(true)
        // For example, with layout_width set to match_parent in a 320 px parent, size[0] is -1 and
        // the measured width becomes 320.
        setMeasuredDimension(
            if (size[0] < 0) View.MeasureSpec.getSize(widthMeasureSpec) else size[0],
            if (size[1] < 0) View.MeasureSpec.getSize(heightMeasureSpec) else size[1]
        )
    }

    companion object {
        private val isLollipopOrLater = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
        /**
         * A process-wide map filled by register from every constructor call.
         */
        private val holdersByContext = HashMap<Int, ButtonHolder>()

        // One holder per context, keyed by the context's hash code
        private fun register(context: Context, button: FaButton) {
            val contextKey = context.hashCode()
            // The first button for a key creates its holder, and later buttons with the same key
            // are added to it.
            holdersByContext.getOrPut(contextKey) {
                ButtonHolder()
            }.addButton(button)
        }
    }

    /**
     * This init block runs after all the property initializers above, so the paints and fields
     * already exist. Attributes are read first so that the icon, the paints and registration see
     * the configured values.
     */
    init {
        applyAttributes(attrs)
        if (drawableId != 0) {
            // The icon bitmap is decoded here at construction and again in setDrawableId.
            icon = BitmapFactory.decodeResource(resources, drawableId)
        }
        // Setting a click listener makes the view clickable, so super.onTouchEvent consumes the
        // touch stream and ACTION_UP or ACTION_CANCEL reaches handleTouch.
        setOnClickListener {
            onButtonClicked(it)
        }
        initPaints()
        register(context, this)
    }

    private fun onButtonClicked(view: View) {

    }
}
