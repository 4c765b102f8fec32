package com.zaldelia.utils

/**
 * Calls [action] with each index and item in order, stopping once it returns true.
 */
inline fun <T> Iterable<T>.forEachIndexedUntil(action: (index: Int, item: T) -> Boolean) {
    var index = 0
    for (item in this) {
        if (action(index++, item)) return
    }
}
