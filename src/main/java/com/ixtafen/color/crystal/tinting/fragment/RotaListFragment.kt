/*
 * Shows a grid of rota items split into levels. Each later level stays hidden behind a title row
 * and a cloud animation until enough items have been played. onLazyData builds the full list, the
 * ad anchor picks and the played count in initGroupData, then posts them through a main-looper
 * Handler. The completion message leads through realDataComplete and insertAd to refreshGroupList,
 * which copies a prefix of mRotaGroups into mRotaGroupList, the list the adapter shows. The host
 * calls this fragment through OnRotaFgmAgent after plays and unlocks; these calls refresh images,
 * advance the played count and, at a level boundary, close the cloud and rebuild the list.
 */
package com.ixtafen.color.crystal.tinting.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtafen.color.crystal.tinting.R
import com.ixtafen.color.crystal.tinting.adapter.RotaAdapter
import com.ixtafen.color.crystal.tinting.base.fragment.BaseV4Fragment
import com.ixtafen.color.crystal.tinting.database.obj.RotaInfoBean
import com.ixtafen.color.crystal.tinting.game.ui.anim.OnDrawableStateListener
import com.ixtafen.color.crystal.tinting.game.ui.presenter.CloudAnimationControl
import com.ixtafen.color.crystal.tinting.listener.MainIView
import com.ixtafen.color.crystal.tinting.listener.OnRotaFgmAgent
import com.ixtafen.color.crystal.tinting.manager.ScrollGridManager
import com.ixtafen.color.crystal.tinting.model.RotaListBean
import com.ixtafen.color.crystal.tinting.nativead.NativeAdPresenter
import com.ixtafen.nativead.NativeAd
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.rxjava.RxJavaCreate

import io.reactivex.ObservableEmitter

import org.json.JSONException

/**
 * 旋转列表页     */
class RotaListFragment : BaseV4Fragment(), RotaAdapter.OnClickItemListener, OnRotaFgmAgent {
    /**
     * Set in onAttach only when the host activity implements MainIView, but onInitView
     * dereferences it with !!, so the fragment depends on such a host.
     */
    private var mMainIView: MainIView? = null
    /** 列表数据对象 */
    private val mRecyclerRota: RecyclerView by lazy { findViewById(R.id.rv_rota) as RecyclerView }
    /**
     * Index in mRotaGroupList of the title row, or -1 when none is shown; written only by
     * refreshGroupList and read by titlePositionBottomY and onNotifyRotaUp.
     */
    private var mTitlePosition = 0
    /** 原始组集合对象  */
    private var mRotaList: ArrayList<RotaInfoBean>? = null

    /**
     * The presenter's callback routes scan results to onScanResult, which inserts ads and
     * repositions the cloud.
     */
    private val mNativeAdPresenter by lazy { NativeAdPresenter {onScanResult()} }
    /** 云朵动画处理对象  */
    private val mCloudAnimationControl: CloudAnimationControl by lazy { CloudAnimationControl(mContext!!, mView) }

    /** 要显示的列表元素集合  */
    private val mRotaGroupList: MutableList<RotaListBean> by lazy { ArrayList() }

    /** 适配器对象  */
    private val mRotaAdapter: RotaAdapter by lazy { RotaAdapter(mContext!!, mRotaGroupList, this) }
    /** 全数据列表     */
    private val mRotaGroups: MutableList<RotaListBean> by lazy { ArrayList() }
    /** 广告位置对象集合     */
    private val mAdPositionList: MutableList<Any> by lazy { ArrayList() }

    /**
     * Bound to the main looper, so messages sent from the data subscription are handled on the UI
     * thread in send order.
     */
    private val mHandler = RotaMessageHandler()

    private inner class RotaMessageHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Drops the message when AssertUtil reports the context's activity destroyed, so no
            // list or adapter work runs after that.
            if (AssertUtil.activityDestroy(mContext)) {
                return
            }
            // initGroupData sends these four in order, so both lists and the played count are in
            // place before realDataComplete runs.
            when (msg.what) {
                MSG_ROTA_LIST -> mRotaGroups.addAll(msg.obj as MutableList<RotaListBean>)
                MSG_AD_LIST -> mAdPositionList.addAll(msg.obj as MutableList<Any>)
                MSG_PLAYED_COUNT -> mRotaAdapter.setPlayedCount(msg.obj as Int)
                MSG_ROTA_DATA_COMPLETE -> realDataComplete()
            }
        }
    }

    /***********************************加载模块**************************************/
    override fun setContentView(inflater: LayoutInflater?, container: ViewGroup?,
                                savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fgm_rota_list, container, false)
    }
    override fun onInitView() {
        mRotaList = mMainIView!!.rotaList
        val gridLayoutManager = ScrollGridManager(mContext, SPAN_COUNT)
        // Title rows span the full width, while rota and ad rows each take one column.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (mRotaGroupList[position].type == RotaListBean.TYPE_TITLE) SPAN_COUNT else 1
            }
        }
        mRecyclerRota.layoutManager = gridLayoutManager
        mRecyclerRota.adapter = mRotaAdapter
    }

    override fun onInitListener() {
        mRecyclerRota.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Every scroll step recomputes the cloud position from the scroll offset and the
                // title's next row.
                refreshCloudLocation(recyclerView)
            }
        })
    }

    //获取与标题第一个元素底部坐标
    private val titlePositionBottomY: Int
        get() {
            // Reads the row just after the title; its holder exists only while laid out, otherwise
            // Int.MAX_VALUE is returned. The value is the item's top y, not its bottom.
            if (mTitlePosition > -1) {
                val viewHolder = mRecyclerRota.findViewHolderForLayoutPosition(mTitlePosition + 1)
                if (viewHolder != null) {
                    return viewHolder.itemView.y.toInt()
                }
            }
            return Int.MAX_VALUE
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainIView) {
            mMainIView = context
            // Registers this fragment so the host can call onNotifyRotaUp, onVideoLock and
            // onUpdateAll; onDetach clears the registration.
            mMainIView!!.setOnRotaFgmAgent(this)
        }
    }

    override fun onDetach() {
        super.onDetach()
        if (mMainIView != null) {
            mMainIView!!.setOnRotaFgmAgent(null)
        }
    }

    /**
     * Runs the list assembly inside an RxJavaCreate subscription; the results come back only
     * through sendMsg.
     */
    override fun onLazyData() {
        object : RxJavaCreate<Boolean>() {
            @Throws(JSONException::class)
            override fun subscribe(e: ObservableEmitter<Boolean>?) {
                super.subscribe(e)
                initGroupData() //组装数据
            }
        }
    }

    /**************************************业务模块**************************************/
    private fun initGroupData() {
        // Example on a phone with 40 items: groupSize is 40/18 = 2, so the last 4 items are not
        // grouped. mRealLockCount is 18/2 = 9, and groups 0 and 1 get needLockCount 0 and 13.
        val mRotaGroup = ArrayList<RotaListBean>()
        val mRotaAdGroup = ArrayList<RotaListBean>()
        val groupSize = mRotaList!!.size / GROUP_SIZE
        val mGroupList = ArrayList<RotaListBean>()
        val mRealLockCount = GROUP_SIZE / SPAN_COUNT
        var playedSize = 0
        for (i in 0 until groupSize) {
            mGroupList.clear()
            val list = mRotaList!!.subList(i * GROUP_SIZE, (i + 1) * GROUP_SIZE)
            for (bean in list) {
                if (bean.isPlay) {
                    playedSize++
                }
                // mGroupList is cleared for each group, but the RotaListBean instances are also
                // added to mRotaGroup. An ad anchor is therefore the same object as an element of
                // the full list, which is how insertAd later matches it.
                mGroupList.add(RotaListBean(RotaListBean.TYPE_ROTA, i * LOCK_GROUP_MIN, bean))
            }
            // playedSize already includes this group's played items. For group 0 the test is
            // playedSize < 0, so the first group never gets a title; group 1 gets one while fewer
            // than 13 items are played.
            if (playedSize < i * LOCK_GROUP_MIN) {
                mRotaGroup.add(RotaListBean(RotaListBean.TYPE_TITLE, i * LOCK_GROUP_MIN, null))
            }
            for (j in 0 until SPAN_COUNT) {
                // Picks one anchor per column range. On a phone randomPosition gets bounds 2 and 9
                // for j=0 and 11 and 18 for j=1, so anchors come out in list order.
                mRotaAdGroup.add(mGroupList[mNativeAdPresenter.randomPosition(j * mRealLockCount + 2, (j + 1) * mRealLockCount)])
            }
            mRotaGroup.addAll(mGroupList)
        }
        sendMsg(MSG_ROTA_LIST, mRotaGroup)
        sendMsg(MSG_AD_LIST, mRotaAdGroup)
        sendMsg(MSG_PLAYED_COUNT, playedSize)
        sendMsg(MSG_ROTA_DATA_COMPLETE, null)
    }

    /**
     * Consumes anchors in the order they were produced while walking the full list once.
     * ListIterator.add puts the ad right after the matched item, and the new ad is not visited
     * again.
     */
    private fun insertAd(isScan: Boolean) {
        var mCurrAdPosition: Any? = null
        val iterator = mRotaGroups.listIterator()
        while (iterator.hasNext()) {
            val bean = iterator.next()
            if (bean.type != RotaListBean.TYPE_ROTA) {
                continue
            }
            // Stops once every anchor has been used.
            if (mAdPositionList.isEmpty() && mCurrAdPosition == null) {
                break
            }
            if (mCurrAdPosition == null) {
                mCurrAdPosition = mAdPositionList.removeAt(0)
            }
            if (mCurrAdPosition == bean) {
                iterator.add(RotaListBean(RotaListBean.TYPE_AD, bean.needLockCount, mNativeAdPresenter.getHeadNativeAd()))
                mCurrAdPosition = null
            }
        }
        // isScan becomes isAdRefresh, so the cloud is moved to match the rows that were just
        // inserted.
        refreshGroupList(-1, -1, isScan)
    }

    private fun realDataComplete() {
        // After 200 ms, inserts ads if one is already loaded. Otherwise it shows the list without
        // ads and starts a scan 2000 ms later; a scan result comes back through onScanResult.
        mHandler.postDelayed({
            if (mNativeAdPresenter.isExistAd()) {
                insertAd(false)
            } else {
                refreshGroupList(-1, -1, false)
                mHandler.postDelayed({ mNativeAdPresenter.scanNativeAd(mContext!!) }, 2000)
            }
        }, 200)
    }

    internal fun onScanResult() {
        insertAd(true)
    }

    /**
     * 云朵带了应该向上移动
     */
    internal fun refreshCloudLocation(recyclerView: RecyclerView) {
        mCloudAnimationControl.scrolledChange(recyclerView.computeVerticalScrollOffset(), titlePositionBottomY)
    }

    /**
     * 更新数据
     */
    private fun refreshGroupList(notifyStart: Int, notifyCount: Int, isAdRefresh: Boolean) {
        // The played count is read here, before the subscription, so the whole pass works from one
        // value.
        val playedCount = mRotaAdapter.getPlayedCount()
        object : RxJavaCreate<List<RotaListBean>>() {
            @Throws(JSONException::class)
            override fun subscribe(e: ObservableEmitter<List<RotaListBean>>?) {
                super.subscribe(e)
                // Example: playedCount 20 gives (1+1)*13+1 = 27. Groups with needLockCount 0, 13
                // and 26 qualify, and the loop stops at the first entry with 27 or more. This
                // relies on needLockCount not decreasing along mRotaGroups; ads copy their
                // anchor's value, which keeps it that way.
                val lockLimit = (playedCount / LOCK_GROUP_MIN + 1) * LOCK_GROUP_MIN + 1
                var isHolder = false
                var mTitlePosition = -1
                val shownList = ArrayList<RotaListBean>()
                val numColumns = SPAN_COUNT * 2
                // Counts rows added after the title. On a phone numColumns is 4, so four rows, two
                // grid lines, are shown under the title before the loop stops.
                var itemsAfterTitle = 0
                for (bean in mRotaGroups) {
                    if (bean.needLockCount >= lockLimit) break
                    if (isHolder) itemsAfterTitle++
                    shownList.add(bean)
                    if (bean.type == RotaListBean.TYPE_TITLE) {
                        isHolder = true
                        mTitlePosition = shownList.size - 1
                    }
                    if (itemsAfterTitle > numColumns - 1) break
                }
                // Shadowed by the local of the same name, so it is copied to the field only once
                // the pass ends.
                this@RotaListFragment.mTitlePosition = mTitlePosition
                e!!.onNext(shownList)
            }

            override fun onNext(list: List<RotaListBean>) {
                mRotaGroupList.clear()
                mRotaGroupList.addAll(list)
                // -1 means a full refresh; every call shown here passes -1.
                if (notifyStart == -1) {
                    mRotaAdapter.notifyDataSetChanged()
                } else {
                    mRotaAdapter.notifyItemRangeChanged(notifyStart, notifyCount)
                }
                if (isAdRefresh) {
                    refreshCloudLocation(mRecyclerRota)
                }
            }
        }
    }

    /**
     * 触发列表数据复用
     */
    internal fun refreshList(playedCount: Int, refreshDelay: Long) {
        // Removes the reached title at once as an item removal, then rebuilds the visible prefix
        // after refreshDelay so the next group appears.
        mRotaAdapter.setPlayedCount(playedCount)
        removeTitleHolder(playedCount)
        mHandler.postDelayed({ refreshGroupList(-1, -1, false) }, refreshDelay)
    }

    //移除标题
    private fun removeTitleHolder(playedCount: Int) {
        var holderPosition = 0
        val iterator = mRotaGroups.iterator()
        while (iterator.hasNext()) {
            val bean = iterator.next()
            // Only the first title whose threshold is reached is removed per call. The shown list
            // is a prefix of mRotaGroups, so the title sits at the same index there.
            if (bean.type == RotaListBean.TYPE_TITLE && bean.needLockCount <= playedCount) {
                iterator.remove()
                // The title may lie outside the shown prefix; then only the full list changes and
                // the adapter is not notified.
                if (holderPosition < mRotaGroupList.size) {
                    mRotaGroupList.removeAt(holderPosition)
                    mRotaAdapter.notifyItemRemoved(holderPosition)
                }
                return
            }
            holderPosition++
        }
    }

    private fun sendMsg(msgType: Int, obj: Any?) {
        // The completion message is sent with obj left unset.
        val msg = Message.obtain()
        msg.what = msgType
        if (obj != null) {
            msg.obj = obj
        }
        mHandler.sendMessage(msg)
    }

    /***********************************回调监听模块**************************************/
    override fun onClickItem(position: Int) {
        val groupBean = mRotaGroupList[position]
        if (groupBean.type == RotaListBean.TYPE_ROTA) {
            val bean = groupBean.obj as RotaInfoBean
            val viewState = mRotaAdapter.getPositionHolderImageInfo(mRecyclerRota, position)
            if (mMainIView != null) {
                // The two OnDrawableStateListener callbacks below do nothing.
                mMainIView!!.onClickRotaInfo(FROM, bean.position, bean.code!!, bean.svgPath!!,
                        bean.preImgPath, bean.isPlay, bean.type == 1,
                        bean.type == 0 || bean.state == 1, position, viewState, object : OnDrawableStateListener {
                    override fun onShowDrawable(position: Int) {
                    }

                    override fun onDismissDrawable(position: Int) {
                    }
                })
            }
        } else if (groupBean.type == RotaListBean.TYPE_AD) {
            val googleAd = groupBean.obj as NativeAd
            // Swaps the row's ad for whatever clickAd returns and rebinds that row.
            groupBean.obj = mNativeAdPresenter.clickAd(mContext!!, googleAd)
            mRotaAdapter.notifyItemChanged(position)
        }
    }

    override fun onNotifyRotaUp(key: String, isFirstPlay: Boolean) {
        // position indexes mRotaGroups, yet it is used as an adapter position; the two match only
        // within the shown prefix.
        var position = 0
        if (isFirstPlay) {
            val newPlayCount = mRotaAdapter.getPlayedCount() + 1
            // Example: 12 played, so newPlayCount is 13 and 13 % 13 == 0, which unlocks the next
            // level. The count is then not stored here but passed to refreshList once the cloud
            // has closed.
            val isCloseCloud = newPlayCount % LOCK_GROUP_MIN == 0
            if (!isCloseCloud) {
                mRotaAdapter.setPlayedCount(newPlayCount)
            }
            var matchPosition = 0
            for (bean in mRotaGroups) {
                if (bean.type == RotaListBean.TYPE_TITLE && !isCloseCloud) {
                    //当没有解锁新的级别时刷新标题场景状态
                    mRotaAdapter.notifyItemChanged(position)
                } else if (bean.type == RotaListBean.TYPE_ROTA) {
                    val rotaBean = bean.obj as RotaInfoBean
                    // All entries are scanned, so matchPosition ends at the last match.
                    if (rotaBean.code == key) {
                        mRotaAdapter.upHolderImage(mRecyclerRota, position, position)
                        matchPosition = position
                    }
                }
                position++
            }
            if (isCloseCloud) {
                // When the title is fewer than SPAN_COUNT*3 positions below the played item, the
                // list first scrolls to its last row and the cloud closes 600 ms later. Otherwise
                // closeCloud is called at once with 100.
                if (mTitlePosition - matchPosition < SPAN_COUNT * 3) {
                    if (mRotaAdapter.itemCount > 0) {
                        mRecyclerRota.smoothScrollToPosition(mRotaAdapter.itemCount - 1)
                    }
                    mHandler.postDelayed({
                        mCloudAnimationControl.closeCloud(0) {
                            refreshList(newPlayCount, 500)
                        }
                    }, 600)
                } else {
                    mCloudAnimationControl.closeCloud(100) { refreshList(newPlayCount, 500) }
                }
            }
        } else {
            // On a replay only the first matching item's image is refreshed; the count and titles
            // are untouched.
            for (bean in mRotaGroups) {
                if (bean.type == RotaListBean.TYPE_ROTA) {
                    val rotaBean = bean.obj as RotaInfoBean
                    if (rotaBean.code == key) {
                        mRotaAdapter.upHolderImage(mRecyclerRota, position, position)
                        return
                    }
                }
                position++
            }
        }
    }

    override fun onVideoLock(key: String) {
        var position = 0
        // Same lookup as the replay path: only the first item with the key is refreshed.
        for (bean in mRotaGroups) {
            if (bean.type == RotaListBean.TYPE_ROTA) {
                val rotaBean = bean.obj as RotaInfoBean
                if (rotaBean.code == key) {
                    mRotaAdapter.upHolderImage(mRecyclerRota, position, position)
                    return
                }
            }
            position++
        }
    }

    /** 更新列表  */
    override fun onUpdateAll() {
        mRotaAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears pending messages and delayed runnables, including the cloud, ad scan and refresh
        // posts, so none of them run after destruction.
        mHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        const val FROM = "ROTA_FGM"
        /**
         * Played items needed per level: group i shows once i*13 items are played, and lockLimit
         * in refreshGroupList is computed in steps of this value.
         */
        private const val LOCK_GROUP_MIN = 13//封锁组最小值
        val SPACING = ScreenUtils.dip2px(8f).toInt()
        /**
         * Three columns on a pad and two otherwise; this also sets the column ranges for ad
         * anchors and the number of rows shown after the title.
         */
        val SPAN_COUNT = if (ScreenUtils.isPad()) 3 else 2
        /** 组大小 */
        const val GROUP_SIZE = 18
        /** 组原始数据消息  */
        private const val MSG_ROTA_LIST = 10000
        /** 广告处理队列  */
        private const val MSG_AD_LIST = 10001
        /** 已解锁图片数量  */
        private const val MSG_PLAYED_COUNT = 10002
        /** 数据处理结束  */
        private const val MSG_ROTA_DATA_COMPLETE = 10003
    }
}
