/*
 * A base Application that subclasses extend. Its overridable switches are copied into companion
 * statics during onCreate. It then sets up config, Umeng, Adjust, YFDataAgent and AdManager
 * according to those switches. A lifecycle tracker forwards activity resume and pause to the
 * enabled SDKs and destroys AdManager when the last tracked activity is destroyed.
 * attachBaseContext runs before onCreate, so MultiDex is installed before any of this.
 */
package com.zaldelia.lib.ixtafen

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.multidex.MultiDex
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.ixtafen.nativead.NativeAdLoader
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import com.zaldelia.lib.ixtafen.d.AdManager
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

abstract class IxtafenApplication : Application() {

    /**
     * The value is inverted into releaseMode in onCreate, so returning false makes isReleaseMode
     * true.
     */
    abstract fun isDebugBuild(): Boolean

    open val isAdjustEnabled: Boolean
        get() = true

    open val isAdShowEnabled: Boolean
        get() = true

    open val isLoggingEnabled: Boolean
        get() = true

    open val isYfDataEnabled: Boolean
        get() = false

    open val isYfInitEnabled: Boolean
        get() = true

    open val isUmengInitEnabled: Boolean
        get() = true

    open val isStatsInitEnabled: Boolean
        get() = true

    open val isAdjustInitEnabled: Boolean
        get() = true

    open val isNativeAdEnabled: Boolean
        get() = true

    open val isMultiDexEnabled: Boolean
        get() = true

    /**
     * Each access calls getString, which needs resources and so only works after the base context
     * is attached.
     */
    open val umengKey: String
        get() = getString(R.string.umeng_sdk_key)

    open val storeChannel: String
        get() = getString(R.string.store_channel)

    open val adjustToken: String
        get() = getString(R.string.adjust_token)

    override fun onCreate() {
        super.onCreate()
        // 保存全局Context
        appContext = this
        // 记录各项开关
        releaseMode = !isDebugBuild()
        // These are one-time snapshots read by the companion getters. Before onCreate the
        // companion defaults apply instead; for example, isAdShowActive is true while
        // isAdjustActive is false.
        adShowEnabled = isAdShowEnabled
        adjustEnabled = isAdjustEnabled
        yfEnabled = isYfDataEnabled
        umengEnabled = isUmengInitEnabled
        yfInitEnabled = isYfInitEnabled
        adjustInitEnabled = isAdjustInitEnabled
        statsInitEnabled = isStatsInitEnabled
        loggingEnabled = isLoggingEnabled
        // 初始化配置
        IxtaFenConfig.init(this)
        // 初始化友盟
        if (isUmengInitEnabled) {
            // preInit runs before init with the same key and channel.
            UMConfigure.preInit(this,umengKey,storeChannel)
            UMConfigure.init(this, umengKey, storeChannel, UMConfigure.DEVICE_TYPE_PHONE, null/*push secret, keep null*/)

        }
        // Adjust初始化
        if (isAdjustEnabled) {
            // Production is used whatever isDebugBuild returns.
            val environment = AdjustConfig.ENVIRONMENT_PRODUCTION
            val yourAppToken = adjustToken
            val adjustConfig = AdjustConfig(this, yourAppToken, environment)
            Adjust.onCreate(adjustConfig)
        }
        // 初始化YFDataAgent
        if (isYfDataEnabled) {
            // yfEnabled was set from isYfDataEnabled above, so the tracker's YFDataAgent calls
            // only happen when this init ran.
            YFDataAgent.init(this, YFInitCallback())
        }
        // 初始化AM
        registerActivityLifecycleCallbacks(ActivityTracker())
        // The tracker registered just above reads the companion flags, which is why those flags
        // are assigned before registration.
        AdManager.init()
        // Loading needs both isNativeAdEnabled and isYfInitEnabled. isNativeAdEnabled is not kept
        // in the companion.
        if (isNativeAdEnabled && isYfInitEnabled) {
            AdManager.getInstance().load()
            NativeAdLoader.start(AdManager.getInstance())
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // This is an open getter called before onCreate. An override must not depend on anything
        // onCreate sets.
        if (isMultiDexEnabled) {
            MultiDex.install(this)
        }
    }

    companion object {
        private var yfEnabled: Boolean = false
        private var adjustEnabled = false
        private var yfInitEnabled: Boolean = false
        private var umengEnabled = false
        private var adShowEnabled = true
        private var adjustInitEnabled = true
        private var statsInitEnabled = true
        private var loggingEnabled = true
        private var releaseMode: Boolean = false


        /**
         * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
        /**
         * Created when the companion is first initialized, and always bound to the main looper.
         */
        private val handler = Handler(Looper.getMainLooper())

        /**
         * onCreate 时由 !isDebugBuild() 得到的值
         */
        val isReleaseMode: Boolean get() = releaseMode

        /**
         * 是否启用Adjust统计
         */
        val isAdjustActive: Boolean get() = adjustEnabled

        /**
         * 是否启用Umeng统计
         */
        val isUmengEnabled : Boolean get() = umengEnabled

        /**
         * onCreate 时记录的 isStatsInitEnabled
         */
        val isStatsInitActive : Boolean get() = statsInitEnabled

        /**
         * 是否启用Adjust初始化
         */
        val isAdjustInitActive: Boolean get() = adjustInitEnabled

        /**
         * onCreate 时记录的 isAdShowEnabled
         */
        val isAdShowActive: Boolean get() = adShowEnabled

        /**
         * 是否启用YFDataAgent统计
         */
        val isYfEnabled: Boolean get() = yfEnabled

        /**
         * onCreate 时记录的 isLoggingEnabled
         */
        val isLoggingActive: Boolean get() = loggingEnabled

        /**
         * 主线程Handler
         */
        val mainHandler: Handler get() = handler
    }

    private class ActivityTracker : ActivityLifecycleCallbacks {

        /**
         * Counts created minus destroyed activities. For example, with two created and one
         * destroyed the count is 1, and destroying the second brings it to 0 and calls
         * AdManager.destroy.
         */
        private var activeCount = 0

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activeCount++
        }

        override fun onActivityResumed(activity: Activity) {
            // This gate is adjustEnabled, copied from isAdjustEnabled, not the separate
            // isAdjustInitEnabled flag.
            if (isAdjustActive) {
                Adjust.onResume()
            }
            if (isUmengEnabled) {
                MobclickAgent.onResume(activity)
            }
            if (isYfEnabled) {
                YFDataAgent.onResume()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (isAdjustActive) {
                Adjust.onPause()
            }
            if (isUmengEnabled) {
                MobclickAgent.onPause(activity)
            }
            if (isYfEnabled) {
                YFDataAgent.onPause()
            }
        }

        /**
         * The count check is an exact match on 0, so AdManager.destroy runs each time the count
         * returns to zero. YFDataAgent.onDestroy runs for every destroyed activity, not only the
         * last.
         */
        override fun onActivityDestroyed(activity: Activity) {
            activeCount--
            if (activeCount == 0) {
                AdManager.destroy()
            }
            if (isYfEnabled) {
                YFDataAgent.onDestroy()
            }
        }

        /**
         * Started, stopped and save-state events are not acted on.
         */
        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }


    }
}
