package com.ixtafen.color.crystal.tinting.game.ui.iView

/**
 * Receives the result of reading clues: whether any exist and how many.
 */
interface RotaPolyIView {
    /**
     * 读取线索结果
     * @param exitClue 是否存在线索
     * @param clueNum 线索数量
     */
    fun onReadClueResult(exitClue: Boolean, clueNum: Int)
}
