/*
 * Keeps a gradient with its key and type, and stores its integer state per key, so every read
 * returns the saved value, or 0 when nothing is saved yet.
 */
package com.ixtafen.color.crystal.tinting.model

import com.ixtafen.color.crystal.tinting.base.MainApplication
import com.zaldelia.svg.factory.model.gradient.BaseGradient
import com.zaldelia.utils.SPUtils

class ColorStateBean(val key: String, val type: Int, state: Int, val gradient: BaseGradient) {

    // The stored value is kept in memory, but reads always come from SharedPreferences
    var state: Int = state
        get() = SPUtils[MainApplication.CONTEXT, SP_FILE_NAME, key + "_state", 0] as Int
        set(value) {
            field = value
            // Saves under the key plus "_state", so two beans with the same key share one stored
            // state.
            SPUtils.put(MainApplication.CONTEXT, SP_FILE_NAME, key + "_state", value)
        }

    companion object {
        private const val SP_FILE_NAME = "app_lopoly_color"
    }
}
