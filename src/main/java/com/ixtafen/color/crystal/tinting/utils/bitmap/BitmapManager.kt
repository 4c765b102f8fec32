/*
 * Caches bitmaps by string key in one LRU pool shared by every instance and sized by byte count;
 * put keeps the first bitmap stored under a key.
 */
package com.ixtafen.color.crystal.tinting.utils.bitmap

import android.graphics.Bitmap
import android.util.LruCache

/**
 * effect : bitmap 管理
 */
class BitmapManager {

    operator fun get(key: String): Bitmap? {
        return pool[key]
    }

    fun put(key: String, bitmap: Bitmap) {
        if (get(key) == null) {
            pool.put(key, bitmap)
        }
    }

    class BitmapPool(size: Int) : LruCache<String, Bitmap>(size) {

        override fun sizeOf(key: String, value: Bitmap): Int {
            return value.byteCount
        }
    }

    companion object {

        private val MAX_MEMORY = Runtime.getRuntime().totalMemory().toInt()

        /**
         * Capacity is an eighth of the runtime's total memory in bytes, for example 256 MB gives
         * 32 MB.
         */
        private val pool = BitmapPool(MAX_MEMORY / 8)
    }
}
