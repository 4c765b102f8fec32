/*
 * A single shared instance plays one looping background track through MediaPlayer and five short
 * effects through SoundPool. The constructor prepares the track synchronously from a raw resource,
 * and if that fails, playBgm and stopBgm do nothing. Each effect is loaded into the pool and
 * looked up by one of the private keys, and no effect plays until the pool reports a finished
 * load. destroy releases both players and empties the key map, and the lazy instance is not
 * created again afterward.
 */
package com.ixtafen.color.crystal.tinting.music

import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import com.ixtafen.color.crystal.tinting.R
import com.ixtafen.color.crystal.tinting.base.MainApplication
import com.zaldelia.utils.LogUtils

class MusicControl private constructor() {
    private val mBGMPlayer: MediaPlayer =
        MediaPlayer()
    /**
     * Maps the private keys to the sample ids returned by SoundPool.load.
     */
    private val mSoundIds: HashMap<Int, Int> = HashMap()
    private val mSoundPool: SoundPool
    /**
     * Set to true by the first load-complete callback for any sample, whatever its status, so
     * other samples may still be loading.
     */
    private var isLoaded = false
    /**
     * Starts as true and is cleared only when the resource cannot be opened, set or prepared.
     */
    private var isLoadedBgm = true

    companion object {
        /**
         * At most two effects can sound at the same time.
         */
        private const val MAX_STREAMS = 2
        private const val SOUND_OPEN_KEY = 0
        private const val SOUND_CLOSE_KEY = 1
        private const val SOUND_POLY_KEY = 2
        private const val SOUND_POLY_RESET = 3
        private const val SOUND_ROTA_DONE = 4
        val instance: MusicControl by lazy { MusicControl() }
    }

    init {
        mBGMPlayer.setVolume(0.5f, 0.5f)
        mBGMPlayer.setOnErrorListener { _: MediaPlayer?, what: Int, extra: Int ->
            LogUtils.err("mp", what, extra)
            false
        }
        try {
            val afd: AssetFileDescriptor? =
                MainApplication.CONTEXT.resources.openRawResourceFd(R.raw.m_bgm)
            if (afd != null) {
                mBGMPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                // prepare blocks until the track is ready, so playBgm can start it at once.
                mBGMPlayer.prepare()
                afd.close()
            } else {
                isLoadedBgm = false
            }
        } catch (e: Exception) {
            isLoadedBgm = false
        }
        mBGMPlayer.isLooping = true
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
            .build()
        mSoundPool = SoundPool.Builder().setMaxStreams(MAX_STREAMS)
            .setAudioAttributes(audioAttributes)
            .build()
        val context = MainApplication.CONTEXT
        mSoundIds.put(SOUND_OPEN_KEY, mSoundPool.load(context, R.raw.m_click_open, 1))
        mSoundIds.put(SOUND_CLOSE_KEY, mSoundPool.load(context, R.raw.m_click_close, 1))
        mSoundIds.put(SOUND_POLY_KEY, mSoundPool.load(context, R.raw.m_poly, 1))
        mSoundIds.put(
            SOUND_POLY_RESET,
            mSoundPool.load(context, R.raw.m_poly_reset, 1)
        )
        mSoundIds.put(SOUND_ROTA_DONE, mSoundPool.load(context, R.raw.m_rota_done, 1))
        // Every load-complete callback sets the same flag, so after the first one, effects play
        // whenever they are triggered.
        mSoundPool.setOnLoadCompleteListener { _: SoundPool?, _: Int, _: Int ->
            isLoaded = true
        }
    }

    private fun playShortSound(soundId: Int) {
        if (isLoaded) {
            // Plays the sample once (loop 0) at normal rate, and returns 0 if it could not start.
            val streamId = mSoundPool.play(soundId, 1f, 1f, 1, 0, 1.0f)
            if (streamId != 0) {
                // The stream starts at full volume and is then lowered to 0.9 on both channels.
                mSoundPool.setVolume(streamId, 0.9f, 0.9f)
            }
        }
    }

    fun destroy() {
        mBGMPlayer.stop()
        mBGMPlayer.reset()
        mBGMPlayer.release()
        mSoundPool.release()
        mSoundIds.clear()
    }

    fun playBgm() {
        // The isPlaying check keeps a second call from calling start on a track that is already
        // running.
        if (isLoadedBgm && !mBGMPlayer.isPlaying) {
            mBGMPlayer.start()
        }
    }

    fun playClose() {
        // The !! throws once destroy has emptied the map, so no play method may run after destroy.
        playShortSound(mSoundIds[SOUND_CLOSE_KEY]!!)
    }

    fun playOpen() {
        playShortSound(mSoundIds[SOUND_OPEN_KEY]!!)
    }

    fun playPoly() {
        playShortSound(mSoundIds[SOUND_POLY_KEY]!!)
    }

    fun playPolyReset() {
        playShortSound(mSoundIds[SOUND_POLY_RESET]!!)
    }

    fun playRotaDone() {
        playShortSound(mSoundIds[SOUND_ROTA_DONE]!!)
    }

    fun stopBgm() {
        if (isLoadedBgm && mBGMPlayer.isPlaying) {
            // pause rather than stop keeps the player prepared, so playBgm resumes from the same
            // position.
            mBGMPlayer.pause()
        }
    }

}
