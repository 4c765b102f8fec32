/*
 * Plays the game's sound effects and background music through the MusicControl singleton. Each
 * sound is gated by a user setting from GameConfigUtil. Background music can also be stopped after
 * a short delay on the main thread, and that stop can be cancelled while it is still pending.
 */
package com.ixtafen.color.crystal.tinting.utils

import android.os.Handler
import android.os.Looper

import com.ixtafen.color.crystal.tinting.music.MusicControl

object MusicUtil {
    fun playOpen() {
        if (GameConfigUtil.IS_OPEN_SOUND.value<Boolean>())
            MusicControl.instance.playOpen()
    }

    fun playClose() {
        if (GameConfigUtil.IS_OPEN_SOUND.value<Boolean>())
            MusicControl.instance.playClose()
    }

    fun playPoly() {
        if (GameConfigUtil.IS_OPEN_SOUND.value<Boolean>())
            MusicControl.instance.playPoly()
    }

    fun playPolyReset() {
        if (GameConfigUtil.IS_OPEN_SOUND.value<Boolean>())
            MusicControl.instance.playPolyReset()
    }

    fun playRotaDone() {
        if (GameConfigUtil.IS_OPEN_SOUND.value<Boolean>())
            MusicControl.instance.playRotaDone()
    }

    fun playBgm() {
        if (GameConfigUtil.IS_OPEN_MUSIC.value<Boolean>())
            MusicControl.instance.playBgm()
    }

    /**
     * Schedules a stop 800 ms later. removeStopBgm cancels every stop that is still pending, even
     * if this was called several times.
     */
    fun postStopBgm() {
        mHandlerBase.postDelayed(mStopMusicRunnable, 800)
    }

    fun removeStopBgm() {
        mHandlerBase.removeCallbacks(mStopMusicRunnable)
    }

    /**
     * Unlike the play methods, this checks no setting.
     */
    fun stopBGM() {
        MusicControl.instance.stopBgm()
    }

    private val mHandlerBase = Handler(Looper.getMainLooper())
    private val mStopMusicRunnable = Runnable { stopBGM() }
}
