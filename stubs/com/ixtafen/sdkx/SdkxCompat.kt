/*
 * Stand-in for the maker's ad SDK (sdkX): the function form of `ads`. It lives in its own file
 * because `val ads` and `fun getAds()` would clash as JVM getters in one file.
 */
@file:JvmName("SdkxCompat")

package com.ixtafen.sdkx

fun getAds(): Ads = ads
