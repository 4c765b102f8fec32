/*
 * Holds the fetched native ads in order of weight and rotates through them, logging show and click
 * events to a shared analytics agent. scanNativeAd asks NativeListAdManager for ads, and when they
 * arrive the list is replaced and the constructor's callback runs. getHeadNativeAd and clickAd
 * take the head ad and move it to the end, so repeated calls cycle through the list. Events are
 * dropped until init has created the agent.
 */
package com.ixtafen.color.crystal.tinting.nativead

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.color.crystal.tinting.R
import com.ixtafen.color.crystal.tinting.base.MainApplication
import com.ixtafen.nativead.NativeAd
import com.ixtafen.nativead.NativeAdWrapAdapter
import com.zaldelia.utils.PackageUtils
import com.fineboost.sdk.dataacqu.YFDataAgent
import kotlin.random.Random

class NativeAdPresenter(private val mScanResult: () -> Unit) {

    private val mAdList = ArrayList<NativeAd>()

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var mYfDataAgent: YFDataAgent? = null
        // The agent is created only once, but the three global variables are set again on every
        // call.
        fun init() {
            if (mYfDataAgent == null) {
                mYfDataAgent = YFDataAgent.sharedInstance("YOUR_YF_DATA_AGENT_APP_KEY")
            }
            NativeAd.setGlobalVariable("ixtafenAppId", MainApplication.CONTEXT.getString(R.string.ixtafen_id))
            NativeAd.setGlobalVariable("area_id", "main")
            NativeAd.setGlobalVariable("channel", MainApplication.CONTEXT.getString(R.string.store_channel))
        }

        // The inner adapter has no items and binds nothing, and only the wrap adapter builder is
        // run on it.
        fun initNativeData(activity: Activity) {
            val mAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder> =
                object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                        val view = View(parent.context)
                        return object : RecyclerView.ViewHolder(view) {}
                    }

                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

                    }

                    override fun getItemCount(): Int {
                        return 0
                    }
                }

            NativeAdWrapAdapter.Builder(activity, mAdapter, 0).create()
        }
    }

    private fun add(list: List<NativeAd>) {
        mAdList.clear()
        mAdList.addAll(list)
        // Sorts by weight in descending order, so weights 1, 5, 3 become 5, 3, 1.
        mAdList.sortWith { o1, o2 -> o2.weight.compareTo(o1.weight) }
    }

    private fun nativeAdEvent(eventId: String, nativeAd: NativeAd) {
        val map = HashMap<String, Any>()
        map["area_id"] = "main"
        map["abtest"] = "list_block"
        map["app_id"] = MainApplication.CONTEXT.getString(R.string.ixtafen_id)
        map["ad_material_type"] = nativeAd.materialType
        map["ad_material_id"] = nativeAd.materialId
        map["ad_group_id"] = nativeAd.groupId
        map["ad_id"] = nativeAd.adId
        // Does nothing while init has not run.
        mYfDataAgent?.event(eventId, map)
    }

    /**
     * nextFloat is in [0, 1), so for start 2 and end 6 the product is below 4, and the result is 2
     * to 5. Equal bounds always give start.
     */
    fun randomPosition(randomStart: Int, randomEnd: Int): Int {
        return randomStart + (Random.nextFloat() * (randomEnd - randomStart)).toInt()
    }

    fun scanNativeAd(context: Context) {
        // The manager may call back immediately, or later from its timer.
        NativeListAdManager.INSTANCE.startScanAd(context, ::scanNativeAdResult)
    }

    private fun scanNativeAdResult(list: List<NativeAd>) {
        add(list)
        mScanResult.invoke()
    }

    fun clickAd(context: Context, adBean: NativeAd): NativeAd {
        // Opens the store page for the clicked ad's package before logging the click.
        PackageUtils.rateGoogleStore(context, adBean.pkg)
        nativeAdEvent("ad_click", adBean)
        // Returns a replacement ad for the clicked slot: with the list A, B, C it returns A and
        // leaves B, C, A. An empty list gives back the clicked ad.
        return if (!mAdList.isEmpty()) {
            val tempAd = mAdList.removeAt(0)
            mAdList.add(mAdList.size, tempAd)
            nativeAdEvent("ad_show", tempAd)
            tempAd
        } else {
            adBean
        }
    }

    fun getHeadNativeAd(): NativeAd {
        // Throws on an empty list, so callers must check isExistAd first.
        val tempAd = mAdList.removeAt(0)
        mAdList.add(tempAd)
        nativeAdEvent("ad_show", tempAd)
        return tempAd
    }

    fun isExistAd(): Boolean {
        return !mAdList.isEmpty()
    }

}
