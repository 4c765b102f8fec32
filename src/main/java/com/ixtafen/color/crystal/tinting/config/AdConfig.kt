/*
 * Ties the three ad and subscription flags to their GameConfigUtil entries, so each flag is read
 * through one enum constant.
 */
package com.ixtafen.color.crystal.tinting.config

import android.app.Application
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil

/**
 * The ad gates' flags; each reads the same stored value GameConfigUtil writes.
 */
enum class AdConfig(private val config: GameConfigUtil) {
    IS_SUBSCRIBE(GameConfigUtil.IS_SUBSCRIBE),
    GAME_BUG_IN_APP_REMOVE_BANNER_AD(GameConfigUtil.GAME_BUG_IN_APP_REMOVE_BANNER_AD),
    IS_USE_SUB(GameConfigUtil.IS_USE_SUB);

    /**
     * Typed Any?, so a caller must know the entry's stored type and cast the result to it.
     */
    val value: Any?
        get() = config.value<Any>()

    companion object {
        private var application: Application? = null

        // Kept in the companion for the whole process; a second call replaces the first.
        fun setApplication(app: Application) {
            application = app
        }
    }
}
