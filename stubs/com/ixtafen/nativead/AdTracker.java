/*
 * Stand-in for the maker's native-ad SDK tracker (com.ixtafen.nativead), which no registry serves.
 * The show and click reports of promoted apps go to the ad service; offline they are dropped.
 */
package com.ixtafen.nativead;

public class AdTracker {
    public static void trackClick(Configs.App app) {
    }

    public static void trackShow(Configs.App app) {
    }
}
