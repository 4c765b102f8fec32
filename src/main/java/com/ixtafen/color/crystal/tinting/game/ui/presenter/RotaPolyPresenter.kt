/*
 * Tracks the player's clue count and whether a clue was used on the current puzzle, and reports
 * the count to the view through onReadClueResult. The count is stored in GameConfigUtil settings
 * and the used flag in RotaDbHelper, with database work done inside RxJavaCreate subscribe bodies.
 * setGameInfo must run before upUseClueState and the filePath or onlyKey getters, because they
 * dereference the stored key and path with !!. The companion updates the fastest and slowest
 * completion times for a puzzle key.
 */
package com.ixtafen.color.crystal.tinting.game.ui.presenter

import android.content.Context
import com.ixtafen.color.crystal.tinting.database.dao.RotaDbHelper
import com.ixtafen.color.crystal.tinting.game.ui.iView.RotaPolyIView
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil
import com.zaldelia.utils.rxjava.RxJavaCreate
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import org.json.JSONException

class RotaPolyPresenter(private val mContext: Context, private val mIView: RotaPolyIView) {

    var isNewGame: Boolean = false
        private set
    internal var isUsedClue: Boolean = false
    private var mClueNum: Int = 0
    private var mFilePath: String? = null
    private var mOnlyKey: String? = null

    val filePath: String
        get() = mFilePath!!

    val onlyKey: String
        get() = mOnlyKey!!

    /**
     * Grants a one-time clue when GIVING_ROTA_CLUE is set and clears the flag so it is not granted
     * again. For example, a stored 2 becomes 3. Either way the view gets the current count.
     */
    fun initData() {
        val isOk = GameConfigUtil.GIVING_ROTA_CLUE.value() as Boolean
        mClueNum = (GameConfigUtil.GAME_CLUE_NUMBER.value() as Number).toInt()
        if (isOk) {
            GameConfigUtil.GIVING_ROTA_CLUE.setValue(false)
            ++mClueNum
            GameConfigUtil.GAME_CLUE_NUMBER.setValue(mClueNum)
        }
        mIView.onReadClueResult(mClueNum > 0, mClueNum)
    }

    /**
     * Reads the stored count rather than mClueNum, so the result does not depend on initData
     * having run.
     */
    fun isExistClue(): Boolean {
        val clueNum = (GameConfigUtil.GAME_CLUE_NUMBER.getValue() as Number).toInt()
        return clueNum > 0
    }

    /**
     * The number is not checked, so a negative value lowers the count. The new total is saved and
     * sent to the view.
     */
    fun addClueNum(number: Int) {
        mClueNum += number
        GameConfigUtil.GAME_CLUE_NUMBER.value(mClueNum)
        mIView.onReadClueResult(mClueNum > 0, mClueNum)
    }

    /**
     * Once a clue is marked used for this puzzle, it returns true without spending another.
     * Otherwise it spends one if any are left. For example, 1 becomes 0 and the view gets (false,
     * 0).
     */
    fun useClueNum(): Boolean {
        if (isUsedClue) {
            return true
        }

        if (mClueNum > 0) {
            --mClueNum
            GameConfigUtil.GAME_CLUE_NUMBER.value(mClueNum)
            mIView.onReadClueResult(mClueNum > 0, mClueNum)
            return true
        }
        return false
    }

    fun upUseClueState(isUse: Boolean) {
        // An unchanged state returns early and skips the database write.
        if (this.isUsedClue == isUse) {
            return
        }
        this.isUsedClue = isUse
        object : RxJavaCreate<Boolean>(Schedulers.newThread()) {
            @Throws(JSONException::class)
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                // mOnlyKey!! throws unless setGameInfo has stored a key.
                RotaDbHelper.INSTANCE.upUseClueState(mOnlyKey!!, isUse)
                emitter.onComplete()
            }
        }
    }

    fun isUsedClueState(): Boolean {
        return isUsedClue
    }

    /**
     * Loads the stored used-clue flag for the key and copies it into isUsedClue in onNext. It
     * needs a stored row for the key, because rotaInfo!! throws on null.
     */
    private fun checkUseClueState(onlyKey: String) {
        object : RxJavaCreate<Boolean>() {
            @Throws(JSONException::class)
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                val rotaInfo = RotaDbHelper.INSTANCE.getRotaInfo(onlyKey)
                emitter.onNext(rotaInfo!!.isUseClue)
                emitter.onComplete()
            }

            override fun onNext(isUsed: Boolean) {
                super.onNext(isUsed)
                isUsedClue = isUsed
            }
        }
    }

    fun setGameState(newGame: Boolean) {
        this.isNewGame = newGame
    }


    /**
     * Stores the puzzle's path and key, then refreshes isUsedClue from the database for that key.
     */
    fun setGameInfo(filePath: String, onlyKey: String, newGame: Boolean) {
        this.mFilePath = filePath
        this.mOnlyKey = onlyKey
        this.isNewGame = newGame
        checkUseClueState(onlyKey)
    }

    companion object {
        fun upPlayCountTime(key: String, playCountTime: Long) {
            object : RxJavaCreate<Any>() {
                @Throws(JSONException::class)
                override fun subscribe(emitter: ObservableEmitter<Any>?) {
                    super.subscribe(emitter)
                    val rotaInfo = RotaDbHelper.INSTANCE.getRotaInfo(key)
                    if (rotaInfo != null) {
                        // A mixDoneTime of 0 means no time has been recorded, so the first
                        // completion sets both bounds. Otherwise each bound only widens. For
                        // example, 50/80 with a new 40 becomes 40/80.
                        if (rotaInfo.mixDoneTime == 0L) {
                            rotaInfo.mixDoneTime = playCountTime
                            rotaInfo.maxDoneTime = playCountTime
                        } else {
                            if (rotaInfo.mixDoneTime > playCountTime) {
                                rotaInfo.mixDoneTime = playCountTime
                            }
                            if (rotaInfo.maxDoneTime < playCountTime) {
                                rotaInfo.maxDoneTime = playCountTime
                            }
                        }
                        // Nothing is written when there is no row for the key.
                        RotaDbHelper.INSTANCE.upPlayDoneTime(key, rotaInfo.maxDoneTime, rotaInfo.mixDoneTime)
                    }
                    emitter?.onComplete()
                }
            }
        }
    }
}
