/*
 * Holds the settings for one download: source address, target file path, network type, priority,
 * resume, retry and notification flags, an opaque tag and a listener. It also offers a static
 * helper that classifies the device's current connection. Fields not set keep their declared
 * defaults: low priority, NETWORK_TYPE_ALL, and every flag false.
 */
package com.zaldelia.download.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldelia.download.listener.DownloadListener;

public class DownloadBean {
    public enum LEVEL {
        LOW, HIGH
    }

    public enum NET_TYPE {
        /**
         * wifi
         */
         NETWORK_TYPE_WIFI,
        /**
         * 移动网络
         */
         NETWORK_TYPE_MOBILE,
        /**
         * 其它网络
         */
         NETWORK_TYPE_ALL

    }

    private String url;
    private String currentUrl;
    private String filePath;
    /**
     * Starts as NETWORK_TYPE_ALL, the same value detectNetType returns when neither wifi nor
     * mobile is up.
     */
    private NET_TYPE netType=NET_TYPE.NETWORK_TYPE_ALL;
    private LEVEL priority=LEVEL.LOW;
    private boolean resumable=false;
    private Object tag;
    private boolean autoRetry=false;
    private boolean onlyWifi=false;
    private boolean notifyEnabled=false;
    private DownloadListener listener;

    public boolean getOnlyWifi() {
        return onlyWifi;
    }

    public void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public boolean getAutoRetry() {
        return autoRetry;
    }

    public boolean getNotifyEnabled() {
        return notifyEnabled;
    }

    public boolean getResumable() {
        return resumable;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public LEVEL getPriority() {
        return priority;
    }

    public void setPriority(LEVEL priority) {
        this.priority = priority;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public NET_TYPE getNetType() {
        return netType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        // currentUrl is overwritten on every call, so after setUrl both fields hold the same
        // address.
        this.currentUrl = url;
    }

    /**
     * Wifi is tested first, so a device with both wifi and mobile up reports NETWORK_TYPE_WIFI. A
     * radio that is still CONNECTING counts as up. A null context, a missing connectivity service,
     * or neither radio up all fall through to NETWORK_TYPE_ALL.
     */
    public static NET_TYPE detectNetType(Context mContext) {
        if(mContext!=null){
            // The service is looked up on the application context, so any context passed in gives
            // the same result.
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm!=null) {
                // devices without the given radio report no network info
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
                if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                    return NET_TYPE.NETWORK_TYPE_WIFI;
                }
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
                if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                    return NET_TYPE.NETWORK_TYPE_MOBILE;
                }
            }
        }
        return NET_TYPE.NETWORK_TYPE_ALL;
    }
}
