/*
 * Stand-in for the maker's ad and analytics SDK (sdkX). No network, no ad content: consent is
 * granted, online parameters are empty, analytics go nowhere, and interstitial and video ads are
 * always on hand and finish at once, so the app's reward and interstitial paths run.
 */
package com.ixtafen.sdkx

import android.app.Activity
import android.content.res.Resources
import android.os.Handler
import android.os.Looper

enum class AdType { BANNER, INTERSTITIAL, VIDEO, SPLASH }

enum class AdResult { REWARD, COMPLETE }

enum class EventEndPoint { UMENG, ADJUST }

interface Ad {
    val type: AdType
}

interface AdListener {
    fun onAdLoaded(ad: Ad) {}
    fun onAdShown(ad: Ad) {}
    fun onAdClicked(ad: Ad) {}
    fun onAdRewarded(ad: Ad) {}
    fun onAdClosed(ad: Ad) {}
}

class SdkX internal constructor() {

    /** Consent flow: always granted, answered once. */
    fun launchFlow(activity: Activity, options: Any?, callback: (Any?, Boolean) -> Unit) {
        callback(null, true)
    }

    fun hasAdCard(): Boolean = false

    fun showAdCard(params: Map<String, Any>) {}

    fun showFeedback() {}

    fun trackEvent(endPoint: EventEndPoint, eventId: String, params: Map<String, String>?) {}

    /** No online configuration is reachable: every key reads as empty. */
    fun getOnlineParam(key: String): String = ""
}

class Ads internal constructor() {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var listener: AdListener? = null

    private class PlainAd(override val type: AdType) : Ad

    /** Full-screen ads play no content here, so one is always ready; banners never are. */
    fun hasAd(type: AdType): Boolean = type == AdType.INTERSTITIAL || type == AdType.VIDEO

    fun showAd(type: AdType, callback: ((AdResult) -> Unit)? = null) {
        if (!hasAd(type)) return
        val show = Runnable {
            val ad = PlainAd(type)
            listener?.onAdShown(ad)
            if (type == AdType.VIDEO) listener?.onAdRewarded(ad)
            callback?.invoke(if (type == AdType.VIDEO) AdResult.REWARD else AdResult.COMPLETE)
            listener?.onAdClosed(ad)
        }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else mainHandler.post(show)
    }

    fun hideBanner() {}

    /** Height a banner would take: 50 dp. */
    val bannerHeight: Int
        get() = (50 * Resources.getSystem().displayMetrics.density).toInt()

    fun setAdListener(listener: AdListener) {
        this.listener = listener
        mainHandler.post {
            listener.onAdLoaded(PlainAd(AdType.INTERSTITIAL))
            listener.onAdLoaded(PlainAd(AdType.VIDEO))
        }
    }
}

val sdkX: SdkX = SdkX()

val ads: Ads = Ads()
