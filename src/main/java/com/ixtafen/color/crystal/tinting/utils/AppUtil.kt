/*
 * Helpers for a two-day svg refresh cycle keyed on the stored GET_LAST_UP_SVG_TIME value, for
 * removing a _copy marker from svg codes, and for opening a web link in a viewing activity.
 */
package com.ixtafen.color.crystal.tinting.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object AppUtil {

    /**
     * 获取需要更新svg的个数
     * */
    fun getNeedUpSvgCount(): Int {
        val lastUpDate = GameConfigUtil.GET_LAST_UP_SVG_TIME.value<Long?>()
        // A stored 0 means no refresh has happened yet, which gives one.
        if (lastUpDate == 0L) {
            return 1
        }
        val curTime = System.currentTimeMillis()
        // Counts whole two-day periods since the last refresh, clamped to 1..3; e.g. five days
        // gives 2 and ten days gives 3.
        var tempCount = (curTime - lastUpDate!!) / (24L * 60L * 60L * 1000L * 2L)
        if (tempCount < 1) {
            tempCount = 1
        }
        if (tempCount >= 3) {
            tempCount = 3
        }
        return tempCount.toInt()
    }

    fun getRealSvgCode(code: String): String {
        if (code.endsWith("_copy")) {
            // replace removes every "_copy" in the code, not only the trailing one; e.g.
            // a_copy_copy becomes a.
            return code.replace("_copy", "")
        }
        return code
    }

    fun isNeedUpSvg(): Boolean {
        val lastUpDate = GameConfigUtil.GET_LAST_UP_SVG_TIME.value<Long?>()
        return System.currentTimeMillis()- lastUpDate!! > 2*24*60*60*1000 //两天
    }

    fun jumpLink(context: Context, url: String): Boolean {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            val link =
                if (!url.startsWith("http")) "https://$url" else url
            intent.data = Uri.parse(link)
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            return false
        }
    }
}
