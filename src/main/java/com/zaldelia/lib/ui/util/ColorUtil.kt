package com.zaldelia.lib.ui.util

object ColorUtil {
    /** The colour's RGB with the alpha byte replaced (0-255). */
    fun withAlpha(color: Int, alpha: Int): Int = (color and 0x00FFFFFF) or ((alpha and 0xFF) shl 24)
}
