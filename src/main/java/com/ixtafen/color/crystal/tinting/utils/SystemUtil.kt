/*
 * Checks network access through ConnectivityManager.
 */
package com.ixtafen.color.crystal.tinting.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object SystemUtil {

    /**
     * 当前网络是否可上网
     */
    fun hasNet(context: Context): Boolean {
        // No connectivity service, or no active network, counts as offline.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        // This is the capability the network declares, not a check that the internet was actually
        // reached.
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
