package com.zaldelia.utils

import android.content.Context

/**
 * Typed values in a SharedPreferences file, by key (see [TypedPrefs]).
 */
object SPUtils {

    /**
     * @return the stored value of [default]'s type, or [default] when unset
     */
    operator fun get(context: Context, fileName: String, key: String, default: Any): Any? =
        TypedPrefs.get(context, fileName, key, default)

    fun put(context: Context, fileName: String, key: String, value: Any) {
        TypedPrefs.put(context, fileName, key, value)
    }
}
