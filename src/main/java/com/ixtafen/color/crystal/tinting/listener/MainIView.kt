/*
 * Contract between a main screen and its pages. It exposes the shared rota, play, theme and home
 * collections, receives click, download, play-info and load-completion callbacks, and accepts
 * three fragment agents through setters. Every member is abstract, with no default bodies, and
 * nothing here fixes an order of calls.
 */
package com.ixtafen.color.crystal.tinting.listener

import com.ixtafen.color.crystal.tinting.database.obj.RotaInfoBean
import com.ixtafen.color.crystal.tinting.database.obj.ThemeInfoBean
import com.ixtafen.color.crystal.tinting.game.ui.anim.OnDrawableStateListener
import com.ixtafen.color.crystal.tinting.model.HomeInfoBean
import com.ixtafen.color.crystal.tinting.model.SvgListInfoBean
import java.util.ArrayList
import java.util.LinkedList

interface MainIView {

    /**
     * These properties are val, but their types are the mutable ArrayList and LinkedList, so
     * callers can both read the collections and change their contents in place.
     */
    val rotaList: ArrayList<RotaInfoBean>
    val playList: ArrayList<SvgListInfoBean>
    val themeAllList: ArrayList<ThemeInfoBean>

    val themeNewestList: ArrayList<ThemeInfoBean>

    val themeOldList: ArrayList<ThemeInfoBean>

    val homeList: LinkedList<HomeInfoBean>

    fun onClickSvgInfo(fromPager: String, svgKey: String, svgFilePath: String, preImgPath: String,
                       playKey: String?, isVideoUnLock: Boolean, isVideo: Boolean, isFree: Boolean,
                       position: Int, outImageLocation: IntArray?,
                       listener: OnDrawableStateListener)


    fun onRotaPlayUp(key: String, isFirstPlay: Boolean)

    fun onSvgDownloadSuccess(svgKey: String)

    fun onClickRotaInfo(fromPager: String, position: Int, svgKey: String, svgFilePath: String,
                        preImgPath: String?, isPlay: Boolean, isVideo: Boolean, isFree: Boolean,
                        layoutPos: Int, outImageLocation: IntArray?,
                        listener: OnDrawableStateListener)

    /**
     * Unlike the other two click callbacks, this one takes neither a position nor an
     * OnDrawableStateListener.
     */
    fun onClickThemeInfo(themeName: String, preImage: String, lanJson: String, bgColor: Int,
                         outImageLocation: IntArray?)

    fun onAddPlayInfo(svgKey: String, playKey: String)

    fun onUpPlayInfo(playKey: String)

    fun onUpSvgInfo(svgKey: String, playKey: String)

    fun onHomeNotifyAdapter()

    fun onLoadLocalDataDone()

    fun onNotifyThemeAfterOnLineDone()

    fun onNotifyListAfterOnLineDone()

    fun onShowInterstitial()

    fun onClickSub()

    fun onShowTopic()

    fun setOnMyWorkFragmentAgent(agent: OnMyWorkFragmentAgent?)

    fun setOnHomeFragmentAgent(agent: OnHomeFragmentAgent?)

    fun setOnRotaFgmAgent(agent: OnRotaFgmAgent?)

}
