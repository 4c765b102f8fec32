package com.zaldelia.utils

import java.util.Calendar

object CalendarUtil {

    /**
     * @return 1 when [time] falls on today, 2 on an earlier day, 0 on a later day
     */
    fun getTimeState(time: Long): Int {
        val day = Calendar.getInstance().apply { timeInMillis = time }
        val today = Calendar.getInstance()
        val dayKey = day.get(Calendar.YEAR) * 1000 + day.get(Calendar.DAY_OF_YEAR)
        val todayKey = today.get(Calendar.YEAR) * 1000 + today.get(Calendar.DAY_OF_YEAR)
        return when {
            dayKey == todayKey -> 1
            dayKey < todayKey -> 2
            else -> 0
        }
    }
}
