/*
 * Stand-in for the maker's cross-promotion native-ad library: NativeAd. Offline, no promoted app
 * is on hand, so fetchAll finds none; the global variables are kept for the ad requests.
 */
package com.ixtafen.nativead;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAd {
    private static final Map<String, String> GLOBAL_VARIABLES = new HashMap<>();

    private int weight;
    private String materialType = "";
    private String materialId = "";
    private String groupId = "";
    private String adId = "";
    private String pkg = "";
    private String imageUrl = "";

    public static void setGlobalVariable(String key, String value) {
        synchronized (GLOBAL_VARIABLES) {
            GLOBAL_VARIABLES.put(key, value);
        }
    }

    /**
     * The promoted apps on hand; none are fetched offline, so the list stays empty.
     */
    public static List<NativeAd> fetchAll(Context context) {
        return new ArrayList<>();
    }

    public int getWeight() {
        return weight;
    }

    public String getMaterialType() {
        return materialType;
    }

    public String getMaterialId() {
        return materialId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getAdId() {
        return adId;
    }

    public String getPkg() {
        return pkg;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
