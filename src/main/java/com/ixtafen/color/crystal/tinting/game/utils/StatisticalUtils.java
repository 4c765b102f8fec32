/*
 * Sends analytics events through the SdkX tracker to either the UMENG or the ADJUST endpoint.
 * Varargs values are paired into an attribute map. The Context parameters are not read by this
 * code.
 */
package com.ixtafen.color.crystal.tinting.game.utils;

import android.content.Context;

import com.ixtafen.sdkx.EventEndPoint;
import com.ixtafen.sdkx.SdkxKt;

import java.util.HashMap;
import java.util.Map;

public class StatisticalUtils {


    /**
     * Values alternate key, value. An odd trailing value is dropped by the halved loop bound, so
     * ("a","1","b") yields {a=1}. A repeated key keeps its last value.
     */
    public static void uMengEvent(Context context, String eventResource, String ...value) {
        // values are taken as key/value pairs
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < value.length >> 1; i++) {
            map.put(value[i*2], value[i*2+1]);
        }
        SdkxKt.getSdkX().trackEvent(EventEndPoint.UMENG, eventResource, map);
    }

    /**
     * Sends the event name alone, with a null attribute map.
     */
    public static void adjustEvent(String event) {
        SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, event, null);
    }

    public static void uMengEvent(Context context, String eventResource) {
        SdkxKt.getSdkX().trackEvent(EventEndPoint.UMENG, eventResource, null);
    }

    public static void uMengReportError(Context context, Throwable throwable) {
    }

    public static void uMengReportError(Context context, String throwable) {
    }

}
