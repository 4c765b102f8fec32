/*
 * Stand-in for SafeDK's instrumentation logger: its calls left in the app do nothing.
 */
package com.safedk.android.utils;

public class Logger {
    public static void d(String msg) {
    }
}
