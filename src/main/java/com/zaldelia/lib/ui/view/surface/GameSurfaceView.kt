/*
 * Base for transparent TextureViews that run the subclass's run() on a background thread.
 * Attaching or gaining focus calls startLoop. That sets running and starts a thread only when
 * activeThreads shows no earlier thread still inside run(). Detaching or losing focus only clears
 * running. paused is false from attach until detach, and the main-looper FrameHandler calls
 * onFrameUpdate for MSG_TICK only while paused is true.
 */
package com.zaldelia.lib.ui.view.surface

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.TextureView

import java.util.concurrent.atomic.AtomicInteger

abstract class GameSurfaceView(context: Context, attrs: AttributeSet?) :
    TextureView(context, attrs, 0), TextureView.SurfaceTextureListener, Runnable {
    private var running = false
    /**
     * Decremented in a finally block, so an exception thrown from run() still lowers the count.
     */
    private val activeThreads = AtomicInteger()
    private var paused = true
    private val frameHandler: Handler
    private fun initSurface() {
        isOpaque = false
        surfaceTextureListener = this
    }

    private fun startLoop() {
        if (!running) {
            running = true
            // If a stop and a start come while the old thread is still in run(), running becomes
            // true again but no second thread starts.
            if (activeThreads.get() == 0) {
                // Counted while run() lasts, so a loop still running is not started twice.
                activeThreads.incrementAndGet()
                Thread {
                    try {
                        this@GameSurfaceView.run()
                    } finally {
                        activeThreads.decrementAndGet()
                    }
                }.start()
            }
        }
    }

    private fun stopLoop() {
        // Only clears the flag; no thread is interrupted or joined here.
        running = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        paused = false
        startLoop()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        paused = true
        stopLoop()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Focus changes start and stop the loop without changing paused.
        if (hasWindowFocus) {
            startLoop()
        } else {
            stopLoop()
        }
    }

    override fun setBackgroundDrawable(background: Drawable?) {
        // Passed on only below N and when non-null; every other call is dropped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && background != null) {
            super.setBackgroundDrawable(background)
        }
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    open fun onFrameUpdate() {}
    private inner class FrameHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_TICK -> if (paused) {
                    onFrameUpdate()
                }
            }
        }
    }

    companion object {
        private const val MSG_TICK = 10001
    }

    init {
        initSurface()
        // The handler is bound to the main looper, so onFrameUpdate runs on the UI thread.
        frameHandler = FrameHandler()
    }
}
