/*
 * Polls NativeAd.fetchAll until it returns ads, then hands them to the latest callback and stops
 * the timer. startScanAd fetches once right away, and if nothing comes back it starts the timer
 * with a one-day total and a five-second step. Each onTimeChange repeats the fetch.
 */
package com.ixtafen.color.crystal.tinting.nativead

import android.annotation.SuppressLint
import android.content.Context
import com.ixtafen.nativead.NativeAd
import com.zaldelia.utils.time.TimeDowner
import com.zaldelia.utils.time.TimeListener

class NativeListAdManager : TimeListener {

    companion object {
        @SuppressLint("StaticFieldLeak")
        val INSTANCE = NativeListAdManager()
        private const val SCAN_COUNT_TIME = 24 * 60 * 60 * 1000L
        private const val SCAN_ONCE = 5000L
    }

    private var mTimeDowner = TimeDowner(this)
    private var mContext: Context? = null
    /**
     * Replaced on every startScanAd, so only the most recent caller receives results.
     */
    private var mScanResult: ((List<NativeAd>) -> Unit)? = null

    override fun onTimeChange(countTime: Long, time: Long) {
        val list = NativeAd.fetchAll(mContext)
        if (list.isNotEmpty()) {
            mScanResult?.invoke(list)
            mTimeDowner.stop()
        }
    }

    override fun onTimeFinish() {

    }

    fun startScanAd(context: Context, scanResult: (List<NativeAd>) -> Unit) {
        mScanResult = scanResult
        // Keeps the application context, so the singleton does not hold on to an Activity.
        mContext = context.applicationContext
        val list = NativeAd.fetchAll(mContext)
        if (list.isNotEmpty()) {
            mScanResult?.invoke(list)
            mTimeDowner.stop()
        } else if (!mTimeDowner.isStart()) {
            mTimeDowner.start(SCAN_COUNT_TIME, SCAN_ONCE)
        }
    }
}
