/*
 * Gives the start of the current day in the default time zone.
 */
package com.ixtafen.color.crystal.tinting.utils

import java.util.Calendar

object TimeUtil {

    /**
     * 今天本地 00:00:00.000 的毫秒数
     */
    fun getZeroHour(): Long {
        // Starts from now and clears the time of day, keeping today's date.
        val c = Calendar.getInstance()
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        return c.timeInMillis
    }
}
