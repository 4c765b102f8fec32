/*
 * Decides whether ads may show, using AdConfig flags, a runtime switch and online parameters read
 * through sdkX.getOnlineParam, and passes ad-loaded events on to registered listeners.
 * initAdListener must run once to install the AdListener on ads. Its onAdLoaded forwards each Ad
 * to every entry in mAdLoadSuccessList, and its onAdClosed stamps showInterstitialTime for video,
 * interstitial and splash ads. canShowInterstitial and isShowBlockInterstitial compare that stamp
 * with an interval taken from the interstitial_ad parameter. Numeric parameters that are empty or
 * not parseable read as zero, and callers map zero to defaults.
 */
package com.ixtafen.color.crystal.tinting.utils

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.ixtafen.color.crystal.tinting.config.AdConfig
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.ads
import com.ixtafen.sdkx.sdkX
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.abs

object AdUtils {
    /**
     * Millisecond time of the last video, interstitial or splash close; 0 means none yet, which
     * lets the interval checks pass.
     */
    private var showInterstitialTime: Long = 0
    private const val KEY_INTERSTITIAL_AD = "interstitial_ad"
    private const val KEY_BANNER_AD = "banner_ad"
    private const val KEY_VIDEO_TIPS = "video_tips"
    private const val KEY_START_UP_SUB = "subscribe"
    /**
     * Runtime switch used by isShowBanner and isShowInterstitialAd; isShowListAD does not consult
     * it.
     */
    private var isCanShowAd = true
    /**
     * Must not be changed from inside onAdLoadSuccess, since onAdLoaded iterates this list
     * directly.
     */
    internal val mAdLoadSuccessList = ArrayList<ADLoadSuccessListener>()

    fun addLoadSuccessListener(listener: ADLoadSuccessListener) {
        // Duplicates are ignored, so a listener is notified once per load.
        if (mAdLoadSuccessList.contains(listener)) return
        mAdLoadSuccessList.add(listener)
    }

    fun removeLoadSuccessListener(listener: ADLoadSuccessListener) {
        if (!mAdLoadSuccessList.contains(listener)) return
        mAdLoadSuccessList.remove(listener)
    }

    fun isCanShowAd(): Boolean {
        return isCanShowAd
    }

    fun setCanShowAd(canShowAd: Boolean) {
        isCanShowAd = canShowAd
    }

    fun isShowListAD(): Boolean {
        return !(AdConfig.IS_SUBSCRIBE.value as Boolean) && !(AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value as Boolean)
    }

    fun isShowBanner(): Boolean {
        // All four must hold: the switch is on, neither AdConfig flag is true, and banner_ad
        // parses to exactly 1; a missing parameter reads as 0 and hides the banner.
        return isCanShowAd && !(AdConfig.IS_SUBSCRIBE.value as Boolean) && !(AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value as Boolean) && getIntParameter(
            KEY_BANNER_AD
        ) == 1
    }

    fun isShowInterstitialAd(): Boolean {
        return isCanShowAd && !(AdConfig.IS_SUBSCRIBE.value as Boolean) && !(AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value as Boolean)
    }

    fun getVideoTipsTime(): Long {
        val time = getIntParameter(KEY_VIDEO_TIPS)
        // A value that is zero, negative or unparseable falls back to 30 seconds; e.g. "45" gives
        // 45000 ms and "" gives 30000 ms.
        return (if (time > 0) time else 30) * 1000L
    }

    fun getFollowJson(): String {
        return sdkX.getOnlineParam("follow")
    }

    fun getIntParameter(key: String): Int {
        val result = sdkX.getOnlineParam(key)
        // Empty or non-integer text such as "2.5" yields 0 instead of throwing.
        return if (TextUtils.isEmpty(result)) 0 else try {
            result.toInt()
        } catch (e: Exception) {
            0
        }
    }

    fun getIntMinMaxParameter(key: String): IntArray {
        return getIntParameters(key, arrayOf("min", "max"))
    }

    /**
     * Returns one int per sub-key, in keySubs order. On empty text all entries are 0. On a JSON
     * error, entries already read keep their values and the rest stay 0. E.g. {"min":3,"max":7}
     * with min and max gives [3,7].
     */
    fun getIntParameters(key: String, keySubs: Array<String>): IntArray {
        val result = sdkX.getOnlineParam(key)
        val intArray = IntArray(keySubs.size)
        if (TextUtils.isEmpty(result)) return intArray
        try {
            val json = JSONObject(result)
            for ((i, subKey) in keySubs.withIndex()) {
                intArray[i] = json.getInt(subKey)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return intArray
    }


    /**
     * Sizes the container to the banner height from ads and shows it, or sets GONE so it takes no
     * layout space; the view must already have layout params.
     */
    fun <V : ViewGroup> initADBarHeight(view: V, isHasAds: Boolean) {
        if (isHasAds) {
            view.layoutParams = view.layoutParams.apply {
                height = ads.bannerHeight
            }
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }

    }

    fun resetInterstitialTime() {
        showInterstitialTime = System.currentTimeMillis()
    }

    fun canShowInterstitial(): Boolean {
        var intervalTime = getIntParameter(KEY_INTERSTITIAL_AD)
        // The parameter is in seconds and 0 means 30000 ms, so "60" allows another interstitial
        // once more than 60000 ms have passed since the last close.
        intervalTime = if (intervalTime == 0) 30000 else intervalTime * 1000
        // abs keeps the gap positive if the clock moved backwards; a zero stamp means no ad has
        // closed yet, which always allows a show.
        return abs(System.currentTimeMillis() - showInterstitialTime) > intervalTime || showInterstitialTime == 0L
    }

    fun isShowBlockInterstitial(): Boolean {
        var intervalTime = getIntParameter(KEY_INTERSTITIAL_AD)
        intervalTime = if (intervalTime == 0) 30000 else intervalTime * 1000
        return abs(System.currentTimeMillis() - showInterstitialTime) > intervalTime || showInterstitialTime == 0L
    }

    fun initAdListener() {
        ads.setAdListener(object : AdListener {
            override fun onAdShown(ad: Ad) {

            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onAdLoaded(ad: Ad) {
                super.onAdLoaded(ad)
                mAdLoadSuccessList.forEach { listener ->
                    listener.onAdLoadSuccess(ad)
                }
            }

            override fun onAdRewarded(ad: Ad) {

            }

            override fun onAdClosed(ad: Ad) {
                // Only these full-screen types restart the interval; closes of any other type
                // leave it unchanged.
                if (ad.type == AdType.VIDEO || ad.type == AdType.INTERSTITIAL || ad.type == AdType.SPLASH)
                    resetInterstitialTime()
            }
        })
    }

    fun isShowStartUpSub(): Boolean {
        // True only when both AdConfig flags are false and the subscribe parameter equals "1",
        // ignoring case; the non-short-circuit and always reads the parameter.
        return (!(AdConfig.IS_USE_SUB.value as Boolean) && !(AdConfig.IS_SUBSCRIBE.value as Boolean)) and ("1".equals(
            sdkX.getOnlineParam(
                KEY_START_UP_SUB
            ),true)
                    )
    }
}
