/*
 * Reads device memory through ActivityManager.MemoryInfo and the VM's limit through Runtime.
 * memoryInfo returns null for a null context or an absent service, which the callers turn into
 * false or -1.
 */
package com.zaldelia.utils;

import android.app.ActivityManager;
import android.content.Context;

public class SystemUtils {

    public static boolean isLowMemory(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        return info != null && info.lowMemory;
    }

    /**
     * @return the device's total RAM in GB, or -1 when unknown
     */
    public static float getTotalMemoryGb(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        if (info == null || info.totalMem <= 0) {
            return -1;
        }
        // Float division keeps the fraction: 3221225472 bytes gives 3.0, 4000000000 bytes about
        // 3.73.
        return info.totalMem / (1024f * 1024f * 1024f);
    }

    /**
     * @return the most memory this VM may use, in MB
     */
    public static long getMaxMemory() {
        // Integer division truncates: 268435456 bytes gives 256 MB.
        return Runtime.getRuntime().maxMemory() / (1024 * 1024);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }
}
