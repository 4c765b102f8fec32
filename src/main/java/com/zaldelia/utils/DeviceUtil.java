/*
 * Reports app and device facts; init must run before getAppVersion, which otherwise answers "".
 */
package com.zaldelia.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceUtil {
    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context when there is one, so the static field does not hold an
        // activity.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @return the app's versionName, "" before init or when unknown
     */
    public static String getAppVersion() {
        if (sContext == null) {
            return "";
        }
        try {
            String name = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
