/*
 * Base for transparent TextureViews whose frames are drawn through a shared SurfaceRenderManager,
 * under a random key for each instance. Attaching or gaining window focus registers the view, and
 * a draw is requested when register returns true. Detaching or losing focus unregisters it.
 * requestDraw limits draws to about one per FPS milliseconds by queuing a single message on a
 * main-looper handler, which asks the manager to render this key. renderFrame locks the canvas,
 * clears it, lets the subclass draw, then posts it.
 */
package com.zaldelia.lib.ui.view.surface

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.TextureView

import java.util.UUID

abstract class BaseSurfaceView(context: Context, attrs: AttributeSet?) :
    TextureView(context, attrs, 0), TextureView.SurfaceTextureListener {
    /**
     * A fresh UUID gives every instance its own key in the manager.
     */
    private val surfaceKey = UUID.randomUUID().toString()
    private var drawEnabled = true
    private var drawRunnable: Runnable? = null
    private val renderHandler: Handler
    private var lastDrawTime: Long = 0
    private fun init() {
        // Non-opaque, so cleared pixels show what lies behind the view.
        isOpaque = false
        surfaceTextureListener = this
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val needsRender = SurfaceRenderManager.instance.register(surfaceKey, this)
        if (needsRender) {
            requestDraw()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SurfaceRenderManager.instance.unregister(surfaceKey)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            val needsRender = SurfaceRenderManager.instance.register(surfaceKey, this)
            if (needsRender) {
                requestDraw()
            }
        } else {
            SurfaceRenderManager.instance.unregister(surfaceKey)
        }
    }

    fun requestDraw() {
        if (!drawEnabled) {
            return
        }
        // With FPS at 16, a draw 10ms ago gives a 6ms delay, while one 20ms ago is sent at once.
        val delta = System.currentTimeMillis() - lastDrawTime
        if (delta > FPS) {
            sendMessage(MSG_DRAW, 0)
        } else {
            sendMessage(MSG_DRAW, FPS - delta)
        }
    }

    private fun sendMessage(msgId: Int, delay: Long) {
        // Dropping the pending message first keeps at most one draw queued, so a burst of requests
        // yields one frame.
        if (renderHandler.hasMessages(msgId)) {
            renderHandler.removeMessages(msgId)
        }
        if (delay == 0L) {
            renderHandler.sendEmptyMessage(msgId)
        } else {
            renderHandler.sendEmptyMessageDelayed(msgId, delay)
        }
    }

    /**
     * Stops two callers from holding this view's canvas at the same time.
     */
    @Synchronized
    fun renderFrame() {
        var canvas: Canvas? = null
        try {
            canvas = lockCanvas(null)
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                drawContent(canvas)
            }
        } catch (e: Exception) {
            // drawing errors are ignored, the canvas is still posted
        } finally {
            if (canvas != null) {
                unlockCanvasAndPost(canvas)
            }
        }
    }

    /**
     * Receives the locked canvas, already cleared to transparent.
     */
    abstract fun drawContent(canvas: Canvas)

    override fun setBackgroundDrawable(background: Drawable?) {
        // Passed on only below N and when non-null; every other call is dropped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && background != null) {
            super.setBackgroundDrawable(background)
        }
    }

    private inner class RenderHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_DRAW -> {
                    // The time is stamped when the message is handled, not when the draw was
                    // requested.
                    lastDrawTime = System.currentTimeMillis()
                    SurfaceRenderManager.instance
                        .render(surfaceKey)
                }
                MSG_POST -> {
                    lastDrawTime = System.currentTimeMillis()
                    SurfaceRenderManager.instance
                        .post(surfaceKey, drawRunnable!!)
                }
            }
        }
    }

    companion object {
        private const val MSG_DRAW = 10001
        private const val MSG_POST = 10002
        /**
         * Integer division makes this 16, not 16.67.
         */
        private const val FPS = (1000 / 60).toLong()
    }

    init {
        init()
        renderHandler = RenderHandler()
    }
}
