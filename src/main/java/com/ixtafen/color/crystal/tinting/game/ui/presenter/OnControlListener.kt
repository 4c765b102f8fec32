/*
 * Declares the callbacks a game screen gets for its results: image paths, game-state flags, an
 * orientation and the play time of a completed game.
 */
package com.ixtafen.color.crystal.tinting.game.ui.presenter

interface OnControlListener {
    fun onInitResult(isGameState: Boolean)

    fun onCreateShareImageResult(imgPath: String)

    fun onDidCompleteSnapshot(imgPath: String)

    fun onDidAnimationEnd(isNewGame: Boolean)

    fun onEnterSimple(orientation: Int)

    fun onGameComplete(playCountTime: Long)
}
