/*
 * Abstract Application base that stores itself in a static instance on create, initializes
 * AdConfig and then AdHelper, and runs initSdks unless a subclass defers it. initSdks starts
 * analytics and ad services, each gated by an overridable flag or getter, and finishes by calling
 * onInitComplete. The private ActivityTracker reads the same flags again on every activity resume
 * and pause through the static instance. A subclass that defers init must call initSdks itself, or
 * none of these services start.
 */
package com.zaldelia.lib.ad

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.multidex.MultiDex
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.ixtafen.nativead.m
import com.zaldelia.lib.ad.config.AdConfig
import com.zaldelia.lib.ad.helper.AdHelper
import com.zaldelia.lib.ad.splash.SplashCenterManager
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

abstract class BaseAdApplication : Application() {

    companion object {
        /**
         * Set at the start of onCreate, and read by ActivityTracker; reading it before onCreate
         * throws UninitializedPropertyAccessException.
         */
        lateinit var instance: BaseAdApplication

        /**
         * Built once on the main looper, so anything posted to it runs on the UI thread.
         */
        val mainHandler: Handler = Handler(Looper.getMainLooper())// 主线程Handler
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        AdConfig
            .init(this)

        // AdHelper is initialized after AdConfig and before initSdks, because the preload in
        // initSdks goes through AdHelper.
        AdHelper.init()

        // When deferred, none of the tracker, SDKs or onInitComplete run until a subclass calls
        // initSdks.
        if (!isDeferredInit()) {
            initSdks()
        }
    }

    // 初始化三方SDK
    fun initSdks() {
        // 注册Activity生命周期回调
        registerActivityLifecycleCallbacks(ActivityTracker())

        // 友盟统计SDK
        if (isUmengEnabled()) {
            // 预初始化
            UMConfigure.preInit(this, getUmengKey(), getStoreChannel())
            // Runs after preInit with the same key and channel.
            UMConfigure.init(this, getUmengKey(), getStoreChannel(), UMConfigure.DEVICE_TYPE_PHONE, null)
        }

        // Adjust统计
        if (isAdjustEnabled()) {
            Adjust.onCreate(AdjustConfig(this, getAdjustToken(), "production"))
        }

        // 初始化YFDataAgent数据采集
        if (isYfDataEnabled()) {
            // The splash only starts from this success callback, so with isYfDataEnabled false it
            // never starts, even if isSplashEnabled is true.
            YFDataAgent.init(this, object : AcquInitCallBack {
                override fun onInitSuccess() {
                    if (isSplashEnabled()) {
                        SplashCenterManager.start()
                    }
                }

                override fun onInitFailed(s: String?) {

                }

            })
        }

        // 初始化NativeAd广告
        if (isNativeAdEnabled() && isLoadAdEnabled()) {
            // Preloading needs both isNativeAdEnabled and isLoadAdEnabled to be true.
            AdHelper.getInstance().preload()
        }

        // 设置NativeAd参数
        if (isSplashEnabled() && isYfDataEnabled()) {
            // With the default empty id, enabling both splash and YF data makes this throw a
            // Throwable, which a catch on Exception does not handle, and onInitComplete is
            // skipped.
            if (getIxtafenAppId().isEmpty()) {
                throw Throwable("NativeAd : ixtafenAppId is null!!!")
            }
            m.do__4("ixtafenAppId", getIxtafenAppId())
            m.do__4("area_id", "main")
            m.do__4("channel", getString(R.string.store_channel))
        }

        // Reached only when nothing above threw.
        onInitComplete()
    }

    // 相关配置
    open fun isMultiDexEnabled(): Boolean = true

    open fun isDeferredInit(): Boolean = false

    open fun isUmengEnabled(): Boolean = true

    open fun isAdjustEnabled(): Boolean = true

    open fun isLoadAdEnabled(): Boolean = true

    open fun isBreakEnabled(): Boolean = true

    open fun isClassEnabled(): Boolean = true

    open fun isCatchEnabled(): Boolean = true

    open fun isConstEnabled(): Boolean = true

    open fun isFinalEnabled(): Boolean = false

    /**
     * Subclasses must implement this, though it is not read here.
     */
    abstract fun isGoogleAdEnabled(): Boolean

    open fun isYfDataEnabled(): Boolean = false

    open fun isSplashEnabled(): Boolean = true

    open fun isNativeAdEnabled(): Boolean = true

    open fun getIxtafenAppId(): String = ""

    open fun getStoreChannel(): String = getString(R.string.store_channel)

    open fun getUmengKey(): String = getString(R.string.umeng_sdk_key)

    open fun getAdjustToken(): String = getString(R.string.adjust_token)

    /**
     * Hook for subclasses; it runs last in initSdks.
     */
    open fun onInitComplete() {

    }

    // 配置Multidex
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so an override of isMultiDexEnabled cannot rely
        // on state set in onCreate.
        if (isMultiDexEnabled()) {
            MultiDex.install(this)
        }
    }

    // Activity生命周期回调
    private class ActivityTracker : ActivityLifecycleCallbacks {
        // 记录当前已创建Activity数量
        private var createdCount = 0

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Goes up on each create and down on each destroy, so it counts the activities that
            // currently exist.
            createdCount++
        }

        override fun onActivityStarted(activity: Activity) {

        }

        /**
         * The flags are read again on each resume, so the values they return should not change
         * while the app runs.
         */
        override fun onActivityResumed(activity: Activity) {
            if (instance.isAdjustEnabled()) {
                Adjust.onResume()
            }
            if (instance.isUmengEnabled()) {
                MobclickAgent.onResume(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (instance.isAdjustEnabled()) {
                Adjust.onPause()
            }
            if (instance.isUmengEnabled()) {
                MobclickAgent.onPause(activity)
            }
        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityDestroyed(activity: Activity) {
            createdCount--
        }

    }
}
