/*
 * Stand-in for SafeDK's instrumentation bridge: its calls left in the app do nothing.
 */
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application app) {
    }
}
