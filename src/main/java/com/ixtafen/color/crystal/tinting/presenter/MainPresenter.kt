/*
 * Builds the home screen's data and keeps it in step with the rest of the app. readData and
 * upHomeList do their database and config reads in RxJavaCreate bodies and work only on copies;
 * they post each finished list as a Message to a main-looper Handler, and MessageHandler swaps it
 * into the fields the adapters read. Theme, image, play-history and rota rows come from the
 * database helpers; local broadcasts sent by the companion's static senders come back through
 * ActionReceiver and update rows in place. Registration happens in the constructor, so destroy()
 * must be called to stop the receiver and drop pending messages.
 */
package com.ixtafen.color.crystal.tinting.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ixtafen.color.crystal.tinting.R
import com.ixtafen.color.crystal.tinting.base.MainApplication
import com.ixtafen.color.crystal.tinting.config.Config
import com.ixtafen.color.crystal.tinting.database.dao.PlayInfoHelper
import com.ixtafen.color.crystal.tinting.database.dao.RotaDbHelper
import com.ixtafen.color.crystal.tinting.database.dao.SvgInfoHelper
import com.ixtafen.color.crystal.tinting.database.dao.ThemeInfoHelper
import com.ixtafen.color.crystal.tinting.database.obj.PlayInfoBean
import com.ixtafen.color.crystal.tinting.database.obj.RotaInfoBean
import com.ixtafen.color.crystal.tinting.database.obj.SvgInfoBean
import com.ixtafen.color.crystal.tinting.database.obj.ThemeInfoBean
import com.ixtafen.color.crystal.tinting.game.utils.StatisticalUtils
import com.ixtafen.color.crystal.tinting.listener.MainIView
import com.ixtafen.color.crystal.tinting.listener.OnDownloadListener
import com.ixtafen.color.crystal.tinting.listener.OnSubSuccessListener
import com.ixtafen.color.crystal.tinting.model.HomeInfoBean
import com.ixtafen.color.crystal.tinting.model.SvgListInfoBean
import com.ixtafen.color.crystal.tinting.utils.AppUtil
import com.ixtafen.color.crystal.tinting.utils.EWPathUtil
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil
import com.ixtafen.color.crystal.tinting.utils.GameResUpdateUtil
import com.ixtafen.color.crystal.tinting.utils.TimeUtil
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.rxjava.RxJavaCreate
import com.zaldelia.utils.forEachIndexedUntil
import io.reactivex.ObservableEmitter
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Hashtable
import java.util.LinkedList

/**
 * mContext is used for resources, file paths and the activity-alive check that gates both the
 * receiver and the handler; mMainIView receives every UI callback.
 */
class MainPresenter(private val mContext: Context, private val mMainIView: MainIView) {
    /**
     * Play-history rows, newest first when addPlayInfo inserts at 0; replaced wholesale by
     * MSG_PLAY_INFO_LIST and edited in place by the play methods below.
     */
    internal val mPlayList = ArrayList<SvgListInfoBean>()
    /**
     * Home adapter rows in display order: top banner at 0, optional old-theme title and item at 1
     * and 2, then image rows before a list title. Index positions returned by the up* methods
     * count every row type.
     */
    private val mHomeList = LinkedList<HomeInfoBean>()
    /**
     * All themes to show; guarded by its own monitor because loadThemeData copies it off the
     * handler while MSG_ALL_THEME_LIST rewrites it.
     */
    private val mThemeAllList = ArrayList<ThemeInfoBean>()
    /**
     * Banner share of mThemeAllList as computed in loadThemeData; replaced only by
     * MSG_BANNER_THEME_LIST.
     */
    private val mThemeNewestList = ArrayList<ThemeInfoBean>()
    /**
     * Overflow share shown in the old-theme row; replaced only by MSG_MORE_THEME_LIST.
     */
    private val mThemeOldList = ArrayList<ThemeInfoBean>()
    private val mRotaList = ArrayList<RotaInfoBean>()

    /**
     * Bound to the main looper, so every field swap in MessageHandler runs on the UI thread in the
     * order messages were posted.
     */
    private val mHandler = Handler(Looper.getMainLooper(), MessageHandler())

    private val mReceiver = ActionReceiver()

    /**
     * The receiver is live as soon as the presenter exists; destroy() is its only unregister.
     */
    init {
        initRegister()
    }

    companion object {
        const val MSG_PLAY_INFO_LIST = 10000
        const val MSG_HOME_INFO_LIST = 10001
        const val MSG_ALL_THEME_LIST = 10002
        const val MSG_BANNER_THEME_LIST = 10003
        const val MSG_MORE_THEME_LIST = 10004
        const val MSG_ADD_THEME_ALL = 10005
        const val MSG_ADD_THEME_NEWEST = 10006
        const val MSG_ADD_THEME_OLD = 10007
        const val MSG_ADD_THEME_FINISH = 10008
        const val MSG_ADD_LIST = 10009
        const val MSG_ADD_LIST_FINISH = 10010
        const val MSG_LOAD_ROTA_LIST = 10011
        /**
         * Evaluates to 19999, outside the 10000–10011 block, so it cannot collide with the other
         * codes.
         */
        const val MSG_LOAD_FINISH = MSG_PLAY_INFO_LIST + 9999
        /**
         * Upper bound on banner themes; also the size above which loadThemeData splits themes into
         * banner and old lists.
         */
        const val TOPIC_MAX_SIZE = 5
        private const val ACTION_UPDATE_INDEX = "index_update_data"
        private const val ACTION_REFRESH_ADAPTER = "action_refresh_adapter"
        private const val KEY_IMAGE_CODE = "key_image_code"
        private const val KEY_PLAY_CODE = "key_play_code"
        private const val KEY_IS_NEW_GAME = "key_is_new_game"
        private const val ACTION_IMAGE_UP = "action_image_up"
        private const val ACTION_SVG_UP = "action_svg_up"
        private const val ACTION_ROTA_DID = "action_rota_did"
        private const val KEY = "key"
        private const val KEY_IMAGE = "key_img"
        private const val ACTION_SHOW_AD = "action_show_ad"
        private const val ACTION_SUB_SUCCESS = "action_sub_success"
        private const val KEY_SUB_SHOW_ANIMATION = "key_sub_show_animation"

        /**
         * Companion-level, so listeners are shared by every presenter instance and outlive any
         * single one; callers must remove what they add.
         */
        private val mDownloadListeners = ArrayList<OnDownloadListener>()
        private val mSubSuccessListeners = ArrayList<OnSubSuccessListener>()

        /**
         * Ignores duplicates, so a listener registered twice is still called once per broadcast.
         */
        fun addDownloadListener(listener: OnDownloadListener) {
            if (!mDownloadListeners.contains(listener)) {
                mDownloadListeners.add(listener)
            }
        }

        fun removeDownloadListener(listener: OnDownloadListener) {
            mDownloadListeners.remove(listener)
        }

        fun addSubSuccessListener(listener: OnSubSuccessListener) {
            if (!mSubSuccessListeners.contains(listener)) {
                mSubSuccessListeners.add(listener)
            }
        }

        fun removeSubSuccessListener(listener: OnSubSuccessListener) {
            mSubSuccessListeners.remove(listener)
        }

        /**
         * Read back under ACTION_REFRESH_ADAPTER, where both codes are dereferenced with !!, so
         * neither may be left out.
         */
        fun sendUpListBroadcast(context: Context, imageCode: String, playCode: String, isNewGame: Boolean) {
            val intent = Intent(ACTION_REFRESH_ADAPTER)
            intent.putExtra(KEY_IMAGE_CODE, imageCode)
            intent.putExtra(KEY_PLAY_CODE, playCode)
            intent.putExtra(KEY_IS_NEW_GAME, isNewGame)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        /**
         * Uses the application context, so any presenter currently registered receives it and
         * forwards to upRotaMsg.
         */
        fun sendRotaPlayComplete(key: String, imgPath: String?, isNewGame: Boolean) {
            val intent = Intent(ACTION_ROTA_DID)
            intent.putExtra(KEY, key)
            intent.putExtra(KEY_IMAGE, imgPath)
            intent.putExtra(KEY_IS_NEW_GAME, isNewGame)
            LocalBroadcastManager.getInstance(MainApplication.CONTEXT).sendBroadcast(intent)
        }

        fun sendNewConfigBroadcast(context: Context) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_UPDATE_INDEX))
        }

        fun sendDownloadImageUp(key: String) {
            val intent = Intent(ACTION_IMAGE_UP)
            intent.putExtra(KEY, key)
            LocalBroadcastManager.getInstance(MainApplication.CONTEXT).apply {
                sendBroadcast(intent)
            }
        }

        fun sendDownloadSvgUp(key: String) {
            val intent = Intent(ACTION_SVG_UP)
            intent.putExtra(KEY, key)
            LocalBroadcastManager.getInstance(MainApplication.CONTEXT).apply {
                sendBroadcast(intent)
            }
        }

        /**
         * Persists a rota record asynchronously. When the incoming bean has isUseClue false, the
         * stored row's flag is copied in first, so saving a bean built without that flag cannot
         * clear a stored true; this read expects the row to exist already.
         */
        fun insertOrUpInfoRota(rotaInfoBean: RotaInfoBean) {
            object : RxJavaCreate<Any>() {
                override fun subscribe(emitter: ObservableEmitter<Any>?) {
                    super.subscribe(emitter)
                    if (!rotaInfoBean.isUseClue) {
                        val rotaInfo = RotaDbHelper.INSTANCE.getRotaInfo(rotaInfoBean.code!!)
                        rotaInfoBean.isUseClue = rotaInfo!!.isUseClue
                    }
                    RotaDbHelper.INSTANCE.insertOrUpInfo(rotaInfoBean)
                    emitter!!.onComplete()
                }
            }
        }

        fun sendOrderShowAd(context: Context) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_SHOW_AD))
        }

        /**
         * Each ActionReceiver forwards this to every registered OnSubSuccessListener, and only the
         * last one in the list gets the animation flag.
         */
        fun sendSubSuccess(isShowAnimation: Boolean) {
            val intent = Intent(ACTION_SUB_SUCCESS)
            intent.putExtra(KEY_SUB_SHOW_ANIMATION, isShowAnimation)
            LocalBroadcastManager.getInstance(MainApplication.CONTEXT).apply {
                sendBroadcast(intent)
            }
        }
    }

    /**
     * Getters expose the live lists, not copies; callers see later swaps made by MessageHandler.
     */
    fun getHomeList(): LinkedList<HomeInfoBean> {
        return mHomeList
    }

    fun getPlayList(): ArrayList<SvgListInfoBean> {
        return mPlayList
    }

    fun getThemeAllList(): ArrayList<ThemeInfoBean> {
        return mThemeAllList
    }

    fun getThemeNewestList(): ArrayList<ThemeInfoBean> {
        return mThemeNewestList
    }

    fun getThemeOldList(): ArrayList<ThemeInfoBean> {
        return mThemeOldList
    }

    fun getRotaList(): ArrayList<RotaInfoBean> {
        return mRotaList
    }

    /**
     * In debug builds returns a fixed calendar day set in code. Otherwise returns the later of
     * another fixed day and the current instant. Calendar.set(year, month, day) keeps the current
     * time of day, and its month argument is zero-based.
     */
    private fun getCurrentTime(): Long {
        val calendar = if (Config.APP_DEBUG) {
            Calendar.getInstance().apply {
                set(2030, 5, 1);
            }
        } else {
            Calendar.getInstance().apply {
                set(2018, 5, 1);
            }.let {
                // When the fixed day has already passed, a fresh Calendar gives the present time
                // instead.
                if (it.timeInMillis < System.currentTimeMillis()) Calendar.getInstance() else it
            }
        }
        return calendar.timeInMillis
    }

    /**
     * Returns srcTime plus an offset picked by the first suffix found in the name. Example:
     * srcTime 5000 with name "a-03" gives 5997; a name holding both "-01" and "-07" matches "-01"
     * first and gives 5999. Empty names and names with none of the suffixes get +1000.
     */
    private fun getShowTime(srcTime: Long, svgName: String): Long {
        if (!TextUtils.isEmpty(svgName)) {
            return when {
                svgName.contains("-01") -> srcTime + 999
                svgName.contains("-02") -> srcTime + 998
                svgName.contains("-03") -> srcTime + 997
                svgName.contains("-04") -> srcTime + 996
                svgName.contains("-05") -> srcTime + 995
                svgName.contains("-06") -> srcTime + 994
                svgName.contains("-07") -> srcTime + 993
                else -> srcTime + 1000
            }
        } else {
            return srcTime + 1000
        }
    }

    /**
     * One receiver handles all seven actions; each must also be handled in
     * ActionReceiver.onReceive or it is silently dropped.
     */
    private fun initRegister() {
        val filter = IntentFilter()
        filter.addAction(ACTION_SVG_UP)
        filter.addAction(ACTION_ROTA_DID)
        filter.addAction(ACTION_IMAGE_UP)
        filter.addAction(ACTION_UPDATE_INDEX)
        filter.addAction(ACTION_REFRESH_ADAPTER)
        filter.addAction(ACTION_SHOW_AD)
        filter.addAction(ACTION_SUB_SUCCESS)
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter)
    }

    /**
     * Routes local broadcasts to the view, the static listener lists, or upRotaMsg.
     */
    private inner class ActionReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            // Broadcasts arriving after the activity is reported destroyed are dropped, so no view
            // callback runs on a dead screen.
            if (intent != null && !AssertUtil.activityDestroy(mContext)) {
                when (intent.action) {
                    ACTION_UPDATE_INDEX -> {
                        upHomeList()
                    }
                    // First refreshes the matching home row, then either prepends a new
                    // play-history row or updates the existing one, depending on the flag sent by
                    // sendUpListBroadcast.
                    ACTION_REFRESH_ADAPTER -> {
                        val isNewGame = intent.getBooleanExtra(KEY_IS_NEW_GAME, false)
                        val imageCode = intent.getStringExtra(KEY_IMAGE_CODE)
                        val playCode = intent.getStringExtra(KEY_PLAY_CODE)
                        mMainIView.onUpSvgInfo(imageCode!!, playCode!!)
                        if (isNewGame) {
                            mMainIView.onAddPlayInfo(imageCode, playCode)
                        } else {
                            mMainIView.onUpPlayInfo(playCode)
                        }
                    }
                    ACTION_SHOW_AD -> {
                        mMainIView.onShowInterstitial()
                    }
                    ACTION_IMAGE_UP -> {
                        val key = intent.getStringExtra(KEY)
                        for (listener in mDownloadListeners) listener.onDownLoadImgUp(key!!)
                    }
                    ACTION_SVG_UP -> {
                        val key = intent.getStringExtra(KEY)
                        for (listener in mDownloadListeners) listener.onDownloadSvgUp(key!!)
                    }
                    ACTION_ROTA_DID -> {
                        val key = intent.getStringExtra(KEY)
                        val imgPath = intent.getStringExtra(KEY_IMAGE)
                        val isNewGame = intent.getBooleanExtra(KEY_IS_NEW_GAME, false)
                        upRotaMsg(key!!, imgPath, isNewGame)
                    }
                    // The default is true when the extra is missing. Example: three listeners and
                    // a true flag give false, false, true.
                    ACTION_SUB_SUCCESS -> {
                        val isShowAnimation = intent.getBooleanExtra(KEY_SUB_SHOW_ANIMATION, true)
                        for ((index, listener) in mSubSuccessListeners.withIndex()) {
                            listener.onSubSuccess(isShowAnimation && index == mSubSuccessListeners.size - 1)
                        }
                    }
                }
            }
        }
    }

    /**
     * Removing all callbacks also cancels the delayed online-config check posted on
     * MSG_LOAD_FINISH.
     */
    fun destroy() {
        mHandler.removeCallbacksAndMessages(null)

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
    }

    /**
     * Builds the full home state for the first load. The order matters: themes first, then home
     * rows, then rota and play history, and MSG_LOAD_FINISH last. Because the handler is FIFO,
     * every list is populated before onLoadLocalDataDone runs.
     */
    fun readData() {
        object : RxJavaCreate<Boolean>() {
            override fun onError(e: Throwable?) {
                super.onError(e)
                LogUtils.err("readData", e?.message)
            }

            override fun subscribe(emitter: ObservableEmitter<Boolean>?) {
                super.subscribe(emitter)

                // Works on a snapshot taken under the same lock MessageHandler uses, so the live
                // list is never changed off the main thread here.
                val cloneHomeList = synchronized(mHomeList) { LinkedList(mHomeList) }
                val isEmpty = cloneHomeList.size == 0
                // The banner goes in only when the list is empty, since a later call reuses rows
                // already present.
                if (isEmpty) {
                    cloneHomeList.add(0, HomeInfoBean(HomeInfoBean.TYPE_TOP_BANNER))
                }
                val isNewest = loadThemeData()
                // Inserting at 1 relies on the banner occupying index 0.
                if (isNewest) {
                    cloneHomeList.add(1, HomeInfoBean(HomeInfoBean.TYPE_OLD_THEME_TITLE))
                    cloneHomeList.add(2, HomeInfoBean(HomeInfoBean.TYPE_OLD_THEME))
                }
                if (isEmpty) {
                    cloneHomeList.add(HomeInfoBean(HomeInfoBean.TYPE_LIST_TITLE))
                }
                val showingList = LinkedList<HomeInfoBean>()
                // 第一张图的 code 及其位置，没有图时位置为列表末尾
                var top: String? = null
                var pageIndex = 0
                // Finds the first image row. Example: [banner, title, A, B] gives top = A's code
                // and pageIndex = 2; with no image rows pageIndex ends at the list size, so new
                // rows are appended.
                for (itemObj in cloneHomeList) {
                    if (itemObj.type == HomeInfoBean.TYPE_LIST_CONTENT) {
                        val svgInfoBean = itemObj.`object` as SvgListInfoBean
                        top = svgInfoBean.imageCode
                        break
                    }
                    pageIndex++
                }

                val gameConfigs = PlayInfoHelper.getInstance().gameConfigs
                // Only the first config per image code is kept, in the order gameConfigs returns
                // them.
                val playMap = Hashtable<String, PlayInfoBean>()
                for (it in gameConfigs) {
                    if (!playMap.containsKey(it.imageCode)) {
                        playMap[it.imageCode] = it
                    }
                }

                //默认加载的
                val svgMap = loadDefaultSvg(cloneHomeList, showingList, playMap, top)
                // loadDefaultSvg stops before the old first image, so the new rows land just ahead
                // of it. Example: old [banner, title, A, B] plus new X, Y gives [banner, title, X,
                // Y, A, B].
                cloneHomeList.addAll(pageIndex, showingList)
                sendMsg(MSG_HOME_INFO_LIST, cloneHomeList)

                //rota
                loadRotaData()
                // Receives the image-code map from loadDefaultSvg so play rows reuse the home
                // rows' flags instead of rebuilding them.
                loadPlayData(gameConfigs!!, svgMap)
                sendMsg(MSG_LOAD_FINISH, null)
            }
        }
    }

    /**
     * Recomputes the theme lists and posts all three. Its return value tells the caller whether to
     * insert the old-theme title and item.
     */
    private fun loadThemeData(): Boolean {
        val curTime = getCurrentTime()
        val svgInfos = SvgInfoHelper.getInstance().getThemeImages(curTime)
        //只显示有主题图的主题
        val svgInfoMap = HashMap<String, SvgInfoBean>()
        for (it in svgInfos) {
            svgInfoMap[it.groupCode] = it
        }
        // Only themes that have a theme image in svgInfoMap are ever prepended.
        val needListTheme = ArrayList<ThemeInfoBean>()
        val listThemeAll = synchronized(mThemeAllList) { ArrayList<ThemeInfoBean>(mThemeAllList) }
        val listThemeNewest = ArrayList<ThemeInfoBean>()
        val listThemeOld = ArrayList<ThemeInfoBean>()
        val size = listThemeAll.size
        var isNeedAddThemeItem = false
        // True when more than five themes were already shown, meaning the old-theme rows already
        // exist in mHomeList.
        val isNeedSendFinish = size > TOPIC_MAX_SIZE
        val tips = ThemeInfoHelper.getInstance().getImageGroups(curTime)
        // With no groups returned, all three messages still go out: the full list unchanged, and
        // empty banner and old lists.
        if (tips.size > 0) {
            //置顶
            val topKey = if (listThemeAll.size > 0) listThemeAll[0].name else null
            // Collects groups in returned order until reaching the current head theme by name, so
            // only groups ahead of it are added and repeat calls do not duplicate it.
            for (it in tips) {
                if (it.name == topKey) {
                    break
                }
                if (svgInfoMap.containsKey(it.code)) {
                    needListTheme += it
                }
            }

            listThemeAll.addAll(0, needListTheme)

            var bannerSize = TOPIC_MAX_SIZE
            // Example with n themes: n = 7 gives banner ceil(7/2) = 4 and old 3; n = 8 or more
            // gives banner 5 and old 6, so n = 15 shows 11 themes and leaves 4 out of both lists.
            if (listThemeAll.size > TOPIC_MAX_SIZE) {
                //显示全部数目大于 5
                isNeedAddThemeItem = !isNeedSendFinish
                // The old-theme rows are requested only when the count first exceeds five.
                val moreSize = if (listThemeAll.size < 8) {
                    bannerSize = if (listThemeAll.size % 2 == 0) listThemeAll.size / 2 else listThemeAll.size / 2 + 1
                    listThemeAll.size / 2
                } else {
                    6
                }
                for (it in listThemeAll) {
                    if (listThemeNewest.size < bannerSize) {
                        listThemeNewest.add(it)
                    } else if (listThemeOld.size < moreSize) {
                        listThemeOld.add(it)
                    } else {
                        break
                    }
                }
            } else {
                // Five or fewer themes all go to the banner and the old list stays empty.
                listThemeNewest.addAll(listThemeAll)
            }
        }

        sendMsg(MSG_ALL_THEME_LIST, listThemeAll)
        sendMsg(MSG_BANNER_THEME_LIST, listThemeNewest)
        sendMsg(MSG_MORE_THEME_LIST, listThemeOld)
        return isNeedAddThemeItem
    }

    /**
     * Messages carry list snapshots built here, never the live fields, which the handler then
     * copies into those fields.
     */
    private fun sendMsg(what: Int, obj: Any?) {
        val msg = Message.obtain()
        msg.what = what
        // A null obj is left unset; the list cases then only clear their target.
        if (obj != null) msg.obj = obj
        mHandler.sendMessage(msg)
    }

    /**
     * The rota list is handed over as returned by the database helper.
     */
    private fun loadRotaData() {
        val rotaInfos = RotaDbHelper.INSTANCE.getRotaInfos()
        sendMsg(MSG_LOAD_ROTA_LIST, rotaInfos)
    }

    /**
     * Builds play-history rows in playList order; configs whose image is unknown to both svgMap
     * and the theme-images query are skipped.
     */
    private fun loadPlayData(playList: List<PlayInfoBean>, svgMap: HashMap<String, SvgListInfoBean>) {
        // Later beans with the same code overwrite earlier ones in imageMap.
        val images = SvgInfoHelper.getInstance().getThemeImages()
        val imageMap = HashMap<String, SvgInfoBean>()
        for (it in images) {
            imageMap[it.code] = it
        }

        val playItems = ArrayList<SvgListInfoBean>()
        //计算上次实际打开历史
        for (it in playList) {
            // Images not already on the home list are built here and cached in svgMap, so further
            // configs for the same image reuse that entry.
            if (!svgMap.containsKey(it.imageCode)) {
                val svgInfoBean = imageMap[it.imageCode]
                if (svgInfoBean != null) {
                    val svgListInfoBean = SvgListInfoBean()
                    setSvgInfo(svgInfoBean, svgListInfoBean, it)

                    svgMap[it.imageCode] = svgListInfoBean
                }
            }
            // Each play row is a new object holding the config's paths plus the image row's
            // preview and purchase flags.
            if (svgMap.containsKey(it.imageCode)) {
                val playItem = SvgListInfoBean()
                setPlayInfoData(it, svgMap[it.imageCode]!!, playItem)
                playItems += playItem
            }
        }

        sendMsg(MSG_PLAY_INFO_LIST, playItems)
    }

    /**
     * Decides which default images appear, may create "_copy" images and write them to the
     * database, then builds home rows for images that come before topImgCode. It returns those
     * rows keyed by image code.
     */
    private fun loadDefaultSvg(oldHomeList: List<HomeInfoBean>, addHomeListBeans: MutableList<HomeInfoBean>, playMap: Map<String, PlayInfoBean>, topImgCode: String?): HashMap<String, SvgListInfoBean> {
        // 清除前几张图的标签
        var topEndIndex = 0
        // Clears the tag on at most four existing image rows; the break test runs after clearing,
        // so the fourth is cleared too.
        for (it in oldHomeList) {
            if (it.type != HomeInfoBean.TYPE_LIST_CONTENT) {
                continue
            }
            val s = it.`object` as SvgListInfoBean
            s.tag = null
            if (++topEndIndex > 3) {
                break
            }
        }
        // Filled only by the final row-building loop.
        val svgMap = HashMap<String, SvgListInfoBean>()
        val oldSvgs = ArrayList<SvgInfoBean>()
        val after31Status = GameConfigUtil.AFTER_31_USER.value<Int>()
        // The first branch runs unless AFTER_31_USER is exactly 1 with IS_SHOW_ALL_SVG off; the
        // else branch covers that case.
        if (after31Status == null || after31Status != 1 || Config.IS_SHOW_ALL_SVG) {
            //获取现有可显示
            val showedSvgInfoBeans = SvgInfoHelper.getInstance()
                    .getDefaultImages(getCurrentTime())
            oldSvgs += showedSvgInfoBeans
            val isStopUpSvg = GameConfigUtil.IS_STOP_UP_SVG.value<Boolean>()
            // IS_STOP_UP_SVG must hold a value, since it is dereferenced with !!.
            val isTestOnGoneSvg = isStopUpSvg!! || Config.IS_TEST_OLD_USE_SVG_MODE
            // 三天内没有新的可显示图
            if (isTestOnGoneSvg && SvgInfoHelper.getInstance()
                            .getDefaultImages(getCurrentTime() + 259200000L).size == oldSvgs.size) {
                //可显示不够，则需要进行服务器更新完判断
                //获取截止到明天即将解锁的图
                val lastNextDayTimeStamp = if (TimeUtil.getZeroHour() > Config.ASSET_GRE_SHOW_AT) TimeUtil.getZeroHour() - 2999 else 1526313601000
                // Images due up to shortly before the end of today; when any exist, only the
                // last-update time is recorded and these images are not added to oldSvgs.
                val nextTodaySvgs = SvgInfoHelper.getInstance()
                        .getDefaultImages(lastNextDayTimeStamp, TimeUtil.getZeroHour() + 86395000L, 3)
                // No upcoming images, so already-shown images plus possible repeats take their
                // place.
                if (nextTodaySvgs.isEmpty()) {
                    val nextLastDayDefaultSvgs = arrayListOf<SvgInfoBean>()
                    val newShowedSvgInfoBeans = SvgInfoHelper.getInstance()
                            .getNewShowedDefaultImages()
                    nextLastDayDefaultSvgs.addAll(newShowedSvgInfoBeans)
                    if (AppUtil.isNeedUpSvg()) {
                        // Three repeats for each unit of getNeedUpSvgCount.
                        val needUpSvgCount = AppUtil.getNeedUpSvgCount() * 3
                        val newTodayDefaultSvgs = SvgInfoHelper.getInstance()
                                .getNewDefaultImages(Config.ASSET_GRE_SHOW_AT, 60 * 1000 * 5)
                        // insertRepeats holds the copies; repeatSvgs records which originals were
                        // copied in the first pass.
                        val insertRepeats = arrayListOf<SvgInfoBean>()
                        val zeroHour = TimeUtil.getZeroHour()
                        val repeatSvgs = hashMapOf<String, String>()
                        // 先复制未玩过的图，返回 true 时结束遍历
                        newTodayDefaultSvgs.forEachIndexedUntil { index, bean ->
                            if (insertRepeats.size < needUpSvgCount) {
                                // First pass copies only images that have no play record, so
                                // unplayed images are repeated before played ones.
                                if (!playMap.containsKey(bean.code)) {
                                    bean.isShowed = true
                                    // The map key is taken before renaming, so it holds the
                                    // original code that the second pass checks.
                                    val repeatCopy = bean.copy()
                                    repeatSvgs[repeatCopy.code] = repeatCopy.code
                                    // The suffix gives the copy its own database key; upSvgPath
                                    // uses it to pair a copy with its original.
                                    repeatCopy.code = bean.code + "_copy"
                                    repeatCopy.newShowTime = zeroHour + 1000 - index
                                    // Position sets order within today: index 0 gets zeroHour +
                                    // 1000, index 4 gets zeroHour + 996. Type 1 becomes 2 on the
                                    // copy, the value setSvgInfo reads as canVideo.
                                    repeatCopy.type = if (bean.type == 1) 2 else bean.type
                                    insertRepeats.add(repeatCopy)
                                }
                                // false continues and true stops the walk; the size check runs
                                // before each element, so the count is never exceeded.
                                false
                            } else {
                                true
                            }
                        }
                        // 数量不够时再复制其余未复制过的图
                        if (insertRepeats.size < needUpSvgCount) {
                            // Second pass keeps the original index for newShowTime. Example:
                            // target 6, five images with two played: the first pass copies three,
                            // this pass copies the two played, and the walk ends at five.
                            newTodayDefaultSvgs.forEachIndexedUntil { index, bean ->
                                if (!repeatSvgs.containsKey(bean.code)) {
                                    bean.isShowed = true
                                    val repeatCopy = bean.copy()
                                    repeatCopy.code = bean.code + "_copy"
                                    repeatCopy.newShowTime = zeroHour + 1000 - index
                                    repeatCopy.type = if (bean.type == 1) 2 else bean.type
                                    insertRepeats.add(repeatCopy)
                                    // Returns true as soon as the target is reached, ending the
                                    // walk.
                                    insertRepeats.size >= needUpSvgCount
                                } else {
                                    false
                                }
                            }
                        }
                        // Originals are saved too because their isShowed was set to true above.
                        if (insertRepeats.isNotEmpty()) {
                            SvgInfoHelper.getInstance().insertOrUpSvgInfos(newTodayDefaultSvgs)
                            SvgInfoHelper.getInstance().insertOrUpSvgInfos(insertRepeats)
                            nextLastDayDefaultSvgs.addAll(0, insertRepeats)
                            GameConfigUtil.GET_LAST_UP_SVG_TIME.value(TimeUtil.getZeroHour())
                        }
                    }
                    // These images go ahead of the ones already visible, so they become the first
                    // rows built below.
                    oldSvgs.addAll(0, nextLastDayDefaultSvgs)
                } else {
                    // Recording the update time without adding images.
                    GameConfigUtil.GET_LAST_UP_SVG_TIME.value(TimeUtil.getZeroHour())
                }
            }
        } else {
            // Starts from images already marked shown rather than by release time.
            val showedSvgInfoBeans = SvgInfoHelper.getInstance()
                    .getNewShowedDefaultImages()
            oldSvgs += showedSvgInfoBeans
            if (AppUtil.isNeedUpSvg()) {
                // Here the target is three times this count, without the earlier ×3
                // premultiplication.
                val needUpSvgCount = AppUtil.getNeedUpSvgCount()
                val lastUpDayTimeStamp: Long = GameConfigUtil.GET_LAST_UP_SVG_TIME.value<Long>()!!
                val nextTodaySvgs = arrayListOf<SvgInfoBean>()
                // The recorded last-update time must be present, since it is read with !!.
                val lastNextDayTimeStamp = if (lastUpDayTimeStamp > Config.ASSET_GRE_SHOW_AT) lastUpDayTimeStamp - 2999 else 1526313601000
                val futureShowedSvgs = SvgInfoHelper.getInstance()
                        .getDefaultImages(lastNextDayTimeStamp, TimeUtil.getZeroHour() + 86395000L, 3 * needUpSvgCount)
                nextTodaySvgs += futureShowedSvgs
                val zeroHour = TimeUtil.getZeroHour()
                // Example: count 1 gives a target of 3; one upcoming image found leaves 2 to fetch
                // as new images.
                if (futureShowedSvgs.size < 3 * needUpSvgCount) {
                    if (futureShowedSvgs.isNotEmpty()) {
                        futureShowedSvgs.forEachIndexed { index, it ->
                            it.isShowed = true
                            it.newShowTime = zeroHour + 1000 - index
                        }
                        SvgInfoHelper.getInstance().insertOrUpSvgInfos(futureShowedSvgs)
                    }

                    // The second argument is the remaining shortfall.
                    val newTodayDefaultSvgs = SvgInfoHelper.getInstance()
                            .getNewDefaultImages(Config.ASSET_GRE_SHOW_AT, 3 * needUpSvgCount - futureShowedSvgs.size)
                    nextTodaySvgs += newTodayDefaultSvgs
                }
                // Every selected image is marked shown, ordered by index, saved, and prepended to
                // oldSvgs; the upcoming ones keep the same values set above, since they lead
                // nextTodaySvgs.
                if (nextTodaySvgs.isNotEmpty()) {
                    oldSvgs.addAll(0, nextTodaySvgs)
                    nextTodaySvgs.forEachIndexed { index, it ->
                        it.isShowed = true
                        it.newShowTime = zeroHour + 1000 - index
                    }
                    SvgInfoHelper.getInstance().insertOrUpSvgInfos(nextTodaySvgs)
                    GameConfigUtil.GET_LAST_UP_SVG_TIME.value(TimeUtil.getZeroHour())
                }
            }
        }

        // The new-item tag goes on the first three rows built here.
        val startPlayString = mContext.getString(R.string.index_list_item_new_tag)
        var tagCount = 0
        // A null topImgCode never matches, so every image becomes a row.
        for (it in oldSvgs) {
            if (it.code == topImgCode) {
                break
            }
            val homeItem = HomeInfoBean(HomeInfoBean.TYPE_LIST_CONTENT)

            val svgListInfoBean = SvgListInfoBean()
            svgListInfoBean.name = it.name
            svgListInfoBean.tag = if (tagCount < 3) {
                tagCount++
                startPlayString
            } else {
                null
            }
            // playMap supplies the saved config when the image has been played, filling imagePath
            // and configCode.
            setSvgInfo(it, svgListInfoBean, playMap[it.code])

            homeItem.`object` = svgListInfoBean
            addHomeListBeans += homeItem
            // Duplicate codes keep the row built last.
            svgMap[svgListInfoBean.imageCode] = svgListInfoBean
        }
        return svgMap
    }

    /**
     * Reruns the home-row build of readData after a config update, without refreshing rota or play
     * history; its result map is dropped.
     */
    fun upHomeList() {
        object : RxJavaCreate<Boolean>() {

            override fun subscribe(emitter: ObservableEmitter<Boolean>?) {
                super.subscribe(emitter)

                val cloneHomeList = synchronized(mHomeList) { LinkedList(mHomeList) }
                val isEmpty = cloneHomeList.size == 0
                if (isEmpty) {
                    cloneHomeList.add(0, HomeInfoBean(HomeInfoBean.TYPE_TOP_BANNER))
                }
                val isNewest = loadThemeData()
                if (isNewest) {
                    cloneHomeList.add(1, HomeInfoBean(HomeInfoBean.TYPE_OLD_THEME_TITLE))
                    cloneHomeList.add(2, HomeInfoBean(HomeInfoBean.TYPE_OLD_THEME))
                }
                if (isEmpty) {
                    cloneHomeList.add(HomeInfoBean(HomeInfoBean.TYPE_LIST_TITLE))
                }
                val showingList = LinkedList<HomeInfoBean>()
                // 第一张图的 code 及其位置，没有图时位置为列表末尾
                var top: String? = null
                var pageIndex = 0
                for (itemObj in cloneHomeList) {
                    if (itemObj.type == HomeInfoBean.TYPE_LIST_CONTENT) {
                        val svgInfoBean = itemObj.`object` as SvgListInfoBean
                        top = svgInfoBean.imageCode
                        break
                    }
                    pageIndex++
                }

                val gameConfigs = PlayInfoHelper.getInstance().gameConfigs
                val playMap = Hashtable<String, PlayInfoBean>()
                for (it in gameConfigs) {
                    if (!playMap.containsKey(it.imageCode)) {
                        playMap[it.imageCode] = it
                    }
                }

                //默认加载的
                loadDefaultSvg(cloneHomeList, showingList, playMap, top)
                cloneHomeList.addAll(pageIndex, showingList)
                // The finish messages are queued after the list swap, so the view is notified only
                // once the new rows are in place.
                sendMsg(MSG_HOME_INFO_LIST, cloneHomeList)

                //数据修改完毕
                sendMsg(MSG_ADD_THEME_FINISH, null)
                sendMsg(MSG_ADD_LIST_FINISH, null)
            }
        }
    }

    /**
     * Stores the config code and thumbnail on the first home row showing svgKey and returns its
     * position among all rows. The result is -1 when either the config or the row is missing.
     */
    fun upSvgPlayInfo(svgKey: String, playKey: String): Int {
        val playInfo = PlayInfoHelper.getInstance().getGameConfigByCode(playKey)
        if (playInfo != null) {
            var index = 0
            // Counts every row, not only images, so the index matches the adapter position.
            for (it in mHomeList) {
                if (it.type == HomeInfoBean.TYPE_LIST_CONTENT) {
                    val s = it.`object` as SvgListInfoBean
                    if (s.imageCode == svgKey) {
                        //二次赋值
                        s.configCode = playKey
                        s.imagePath = playInfo.indexPath
                        return index
                    }
                }
                index++
            }
        }
        return -1
    }

    /**
     * Marks the first row of this image as bought after a video or follow unlock. Returns its index within
     * mHomeList, counted as in upSvgPlayInfo, or -1.
     */
    fun upHomeVideoLock(svgKey: String): Int {
        var index = 0
        for (it in mHomeList) {
            if (it.type == HomeInfoBean.TYPE_LIST_CONTENT) {
                val s = it.`object` as SvgListInfoBean
                if (s.imageCode == svgKey) {
                    s.isBuy = true
                    return index
                }
            }
            index++
        }
        return -1
    }

    /**
     * Both the image and the config must match; the row is cleared back to its unplayed state and
     * a delete event named after the svg file is sent.
     */
    fun deleteSvgPlayInfo(svgKey: String, playKey: String): Int {
        var index = 0
        for (it in mHomeList) {
            if (it.type == HomeInfoBean.TYPE_LIST_CONTENT) {
                val s = it.`object` as SvgListInfoBean
                if (s.imageCode == svgKey && s.configCode == playKey) {
                    //二次赋值
                    s.configCode = null
                    s.imagePath = null
                    //上报一次
                    StatisticalUtils.uMengEvent(mContext, "delete_svg", "name", File(s.path).name)
                    return index
                }
            }
            index++
        }
        return -1
    }

    /**
     * Removes only the first play row with this config and returns its former index, or -1.
     */
    fun deletePlayInfo(playKey: String): Int {
        val iterator = mPlayList.iterator()
        var deleteIndex = 0
        while (iterator.hasNext()) {
            val s = iterator.next()
            if (s.configCode == playKey) {
                iterator.remove()
                return deleteIndex
            }
            deleteIndex++
        }
        return -1
    }

    /**
     * Builds a play row straight from the database and prepends it, so the view's insert position
     * is 0.
     */
    fun addPlayInfo(svgKey: String, playKey: String) {
        val playInfo = PlayInfoHelper.getInstance().getGameConfigByCode(playKey)
        val svgInfo = SvgInfoHelper.getInstance().getImageByCode(svgKey)
        val s = SvgListInfoBean()
        // The flags use the same mapping as setSvgInfo: type 0 free, type 2 video, state 1 bought.
        // srcImagePath here is always indexPath, without the local-file check.
        s.isSvgFileExist = true
        s.path = svgInfo.path
        s.isFree = svgInfo.type == 0
        s.canVideo = svgInfo.type == 2
        s.isBuy = svgInfo.state == 1
        s.showAt = getShowTime(svgInfo.showAt, svgInfo.name)
        s.configCode = playInfo.code
        s.themeKey = svgInfo.groupCode
        s.imageCode = svgInfo.code
        s.srcImagePath = svgInfo.indexPath
        s.imagePath = playInfo.indexPath
        mPlayList.add(0, s)
    }

    /**
     * @param key       svgCode
     * @param imagePath 图片路径
     */
    fun upRotaMsg(key: String, imagePath: String?, isNewGame: Boolean) {
        // Acts on the first rota entry with this code only; no match means no view callback.
        for (it in mRotaList) {
            if (key != it.code) {
                continue
            }
            if (!TextUtils.isEmpty(imagePath)) {
                // The previous preview file is deleted only when a different non-empty path
                // replaces it, so re-sending the same path keeps the file.
                if (!TextUtils.isEmpty(it.preImgPath) && imagePath != it.preImgPath) File(it.preImgPath).delete()
                it.preImgPath = imagePath
            }
            it.isPlay = true
            mMainIView.onRotaPlayUp(key, isNewGame)
            break
        }
    }

    /**
     * 将图的状态改为已解锁并保存
     */
    fun upSvgBaseVideoLockInfo(svgKey: String) {
        // State 1 is the value setSvgInfo and addPlayInfo read as bought.
        object : RxJavaCreate<Any>() {
            override fun subscribe(emitter: ObservableEmitter<Any>) {
                super.subscribe(emitter)

                SvgInfoHelper.getInstance().changeState(svgKey, 1)
            }
        }
    }

    /**
     * rota购买了点进入某个图
     */
    fun upRotaVideoLock(svgKey: String) {
        // Updates the first matching rota entry in memory and persists it through
        // insertOrUpInfoRota.
        for (it in mRotaList) {
            if (it.code != svgKey) {
                continue
            }
            it.state = 1
            insertOrUpInfoRota(it)
            break
        }
    }

    /**
     * Unlike the home-list methods, this marks every matching play row and reports only whether
     * any matched.
     */
    fun upPlayVideoLock(svgKey: String): Boolean {
        var isFind = false
        for (it in mPlayList) {
            if (svgKey == it.imageCode) {
                isFind = true
                it.isBuy = true
            }
        }
        return isFind
    }

    /**
     * Sets the image flag on the first theme with this name only.
     */
    fun themeImageUp(theme: String) {
        for (it in mThemeAllList) {
            if (it.name == theme) {
                it.isExistImg = true
                break
            }
        }
    }

    fun upSvgPath(svgKey: String, upPosition: (Int) -> Unit) {
        // Pairs an image with its repeat. Example: "a_copy" gives "a" and "a" gives "a_copy".
        // replace removes every "_copy" in the key.
        val copyKey = if (svgKey.endsWith("_copy")) svgKey.replace("_copy", "") else svgKey + "_copy"

        var pos = 0
        mHomeList.forEach {
            if (it.type == HomeInfoBean.TYPE_LIST_CONTENT) {
                val s = it.`object` as SvgListInfoBean
                // Both the original and its copy are updated, and upPosition fires once for each
                // matching row.
                if (s.imageCode == svgKey || copyKey == s.imageCode) {
                    s.isSvgFileExist = true
                    s.srcImagePath = EWPathUtil.getGameResImagePath(mContext, "${AppUtil.getRealSvgCode(s.imageCode)}.png")
                    upPosition.invoke(pos)
                }
            }
            pos++
        }
    }

    /**
     * Removes the thumbnail file and then the database record; nothing happens when no config
     * exists, and no in-memory list is changed.
     */
    fun deleteBasePlayInfo(playKey: String) {
        val mGameConfig = PlayInfoHelper.getInstance().getGameConfigByCode(playKey)
        if (null != mGameConfig) {
            File(mGameConfig.indexPath).delete()
            PlayInfoHelper.getInstance().delGameConfig(playKey)
        }
    }

    /**
     * Reloads one config and updates the first play row with that config code, passing its index
     * to end.
     */
    fun upPlayInfo(playKey: String, end: (Int) -> Unit) {
        object : RxJavaCreate<PlayInfoBean>() {

            override fun subscribe(emitter: ObservableEmitter<PlayInfoBean>) {
                super.subscribe(emitter)

                val playInfo = PlayInfoHelper.getInstance().getGameConfigByCode(playKey)
                // An empty bean stands in when nothing is found, so onNext always fires; the empty
                // code check there then skips the update.
                emitter.onNext(playInfo ?: PlayInfoBean())
            }

            override fun onNext(o: PlayInfoBean) {
                super.onNext(o)
                if (!TextUtils.isEmpty(o.code)) {
                    var index = 0
                    for (bean in mPlayList) {
                        if (o.code == bean.configCode) {
                            bean.imagePath = o.indexPath
                            end.invoke(index)
                            return
                        }
                        index++
                    }
                }
            }
        }
    }

    /**
     * Applies posted results to the fields on the main thread.
     */
    private inner class MessageHandler : Handler.Callback {

        override fun handleMessage(msg: Message): Boolean {
            // Messages arriving after the activity is reported destroyed are ignored, including
            // the list swaps.
            if (!AssertUtil.activityDestroy(mContext)) {
                when (msg.what) {
                    // Being the last message posted by readData, it runs after every list above
                    // has been swapped in.
                    MSG_LOAD_FINISH -> {
                        mMainIView.onLoadLocalDataDone()
                        // The online check is delayed one second after the view reports local data
                        // done; destroy() cancels it if still pending.
                        mHandler.postDelayed({ runOnlineConfigCheck() }, 1000)
                    }
                    MSG_PLAY_INFO_LIST -> {
                        mPlayList.clear()
                        val obj = msg.obj as List<SvgListInfoBean>?
                        if (obj != null) mPlayList.addAll(obj)
                    }
                    MSG_HOME_INFO_LIST -> {
                        // Locked because readData and upHomeList copy this list under the same
                        // monitor.
                        synchronized(mHomeList) {
                            mHomeList.clear()
                            val obj = msg.obj as List<HomeInfoBean>?
                            if (obj != null) mHomeList.addAll(obj)
                        }
                    }
                    MSG_ALL_THEME_LIST -> {
                        synchronized(mThemeAllList) {
                            mThemeAllList.clear()
                            val obj = msg.obj as List<ThemeInfoBean>?
                            if (obj != null) mThemeAllList.addAll(obj)
                        }
                    }
                    MSG_BANNER_THEME_LIST -> {
                        mThemeNewestList.clear()
                        val obj = msg.obj as List<ThemeInfoBean>?
                        if (obj != null) mThemeNewestList.addAll(obj)
                    }
                    MSG_MORE_THEME_LIST -> {
                        mThemeOldList.clear()
                        val obj = msg.obj as List<ThemeInfoBean>?
                        if (obj != null) mThemeOldList.addAll(obj)
                    }
                    MSG_ADD_LIST_FINISH -> {
                        mMainIView.onNotifyListAfterOnLineDone()
                    }
                    MSG_ADD_THEME_FINISH -> {
                        mMainIView.onNotifyThemeAfterOnLineDone()
                    }
                    MSG_LOAD_ROTA_LIST -> {
                        mRotaList.clear()
                        val rotaInfoBeans = msg.obj as List<RotaInfoBean>?
                        if (rotaInfoBeans != null) {
                            mRotaList.addAll(rotaInfoBeans)
                        }
                    }
                }
            }
            // Returning false tells Handler the message was not fully consumed.
            return false
        }

        private fun runOnlineConfigCheck() {
            //在线配置更新检查
            GameResUpdateUtil.checkOnlineConfig()
        }
    }

    /**
     * Combines a play config with its image row: paths and codes come from the config, and preview
     * and purchase flags from the image row.
     */
    private fun setPlayInfoData(configObj: PlayInfoBean, srcSvgInfoBean: SvgListInfoBean, playInfoBean: SvgListInfoBean) {
        playInfoBean.configCode = configObj.code
        playInfoBean.path = configObj.path
        playInfoBean.imagePath = configObj.indexPath
        playInfoBean.imageCode = configObj.imageCode


        playInfoBean.srcImagePath = srcSvgInfoBean.srcImagePath
        playInfoBean.isFree = srcSvgInfoBean.isFree
        playInfoBean.canVideo = srcSvgInfoBean.canVideo
        playInfoBean.isBuy = srcSvgInfoBean.isBuy
        playInfoBean.themeKey = srcSvgInfoBean.themeKey
    }

    /**
     * Fills a row from an image record and, when one is given, its saved play config.
     */
    private fun setSvgInfo(imageObj: SvgInfoBean, infoBean: SvgListInfoBean, playInfoBean: PlayInfoBean?) {
        infoBean.imageCode = imageObj.code

        infoBean.srcImagePath = if (File(EWPathUtil.getGameResImagePath(mContext, "${AppUtil.getRealSvgCode(imageObj.code)}.png")).exists()
                || imageObj.indexPath.startsWith("http", true)) {
            EWPathUtil.getGameResImagePath(mContext, "${AppUtil.getRealSvgCode(imageObj.code)}.png")
        } else {
            imageObj.indexPath
        }

        // Without a play config, imagePath and configCode keep whatever the bean already held.
        if (playInfoBean != null) {
            infoBean.imagePath = playInfoBean.indexPath
            infoBean.configCode = playInfoBean.code
        }

        infoBean.themeKey = imageObj.groupCode
        infoBean.isSvgFileExist = File(imageObj.path).exists()

        infoBean.path = imageObj.path
        // Type 0 means free, type 2 means unlockable by video, and state 1 means bought; other
        // values leave these flags false.
        infoBean.isFree = imageObj.type == 0
        infoBean.canVideo = imageObj.type == 2

        infoBean.isBuy = imageObj.state == 1
        // The name suffix adjusts showAt as described in getShowTime.
        infoBean.showAt = getShowTime(imageObj.showAt, imageObj.name)
    }
}
