/*
 * Hooks to refresh everything, lock by key, or report a keyed update with a first-play flag.
 */
package com.ixtafen.color.crystal.tinting.listener

interface OnRotaFgmAgent {

    fun onUpdateAll()

    fun onVideoLock(key: String)

    fun onNotifyRotaUp(key: String, isFirstPlay: Boolean)
}
