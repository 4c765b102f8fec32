package com.zaldelia.utils.time

interface TimeListener {
    /**
     * @param countTime the whole time given to [TimeDowner.start], in ms
     * @param time the time left, in ms
     */
    fun onTimeChange(countTime: Long, time: Long)

    fun onTimeFinish()
}
