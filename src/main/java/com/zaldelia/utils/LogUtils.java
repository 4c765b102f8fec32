package com.zaldelia.utils;

import android.util.Log;

public class LogUtils {
    private static boolean sDebug = false;

    /**
     * Turns logging on or off.
     */
    public static void isDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * Logs the values, joined by spaces, at error level when logging is on.
     */
    public static void err(String tag, Object... msg) {
        if (!sDebug) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (msg != null) {
            for (Object o : msg) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(o);
            }
        }
        Log.e(tag == null ? "LogUtils" : tag, sb.toString());
    }
}
