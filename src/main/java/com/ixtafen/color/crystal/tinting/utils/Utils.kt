/*
 * Reads the system's low-memory flag through ActivityManager.
 */
package com.ixtafen.color.crystal.tinting.utils

import android.app.ActivityManager
import android.content.Context

object Utils {

    /**
     * 系统是否处于低内存状态
     */
    fun isSystemInLowMemory(context: Context): Boolean {
        // Without an ActivityManager the result is false, not low.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return false
        val info = ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        return info.lowMemory
    }
}
