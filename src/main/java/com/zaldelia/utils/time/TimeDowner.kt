/*
 * start records the elapsedRealtime clock and posts tick; each tick works out the time left from
 * the clock rather than by counting ticks, so late messages do not add up. The started flag and
 * removeCallbacks in stop end the chain of posts.
 */
package com.zaldelia.utils.time

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * A countdown on the main thread: every interval the listener hears the time left, and when the
 * whole time has passed it hears the finish.
 */
class TimeDowner(private val listener: TimeListener) {
    private val handler = Handler(Looper.getMainLooper())
    private var total = 0L
    private var interval = 0L
    private var startAt = 0L
    private var started = false

    private val tick = object : Runnable {
        override fun run() {
            if (!started) return
            // With total 1000 and interval 300: ticks near 300, 600 and 900 report 700, 400 and
            // 100; the next delay is min(300, 100), so the tick near 1000 finishes.
            val remaining = total - (SystemClock.elapsedRealtime() - startAt)
            if (remaining <= 0) {
                started = false
                listener.onTimeFinish()
                return
            }
            listener.onTimeChange(total, remaining)
            // started is checked again because the listener may have called stop.
            if (started) handler.postDelayed(this, minOf(interval, remaining))
        }
    }

    fun start(total: Long, interval: Long) {
        // Stopping first removes the pending tick of a countdown already running.
        stop()
        this.total = total
        // The interval is at least 1 ms; a total of 0 or less posts with no delay and finishes on
        // the first tick.
        this.interval = interval.coerceAtLeast(1)
        startAt = SystemClock.elapsedRealtime()
        started = true
        handler.postDelayed(tick, minOf(this.interval, total.coerceAtLeast(0)))
    }

    fun stop() {
        started = false
        handler.removeCallbacks(tick)
    }

    fun isStart(): Boolean = started
}
