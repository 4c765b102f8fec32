/*
 * Builds the custom views of a Material TabLayout's tabs from fragments registered through
 * addItem, together with parallel lists of titles, icon ids or ready-made views. setWith must run
 * before notifyViewChanger, setTabLayoutBgColor and setMsgState, because they dereference the
 * TabLayout with !!. The tabs must already exist in that layout, because notifyViewChanger only
 * fills existing tabs. It reads the font, icon-size and message settings when it runs, so those
 * setters belong before it. On a selection change, inflated views get their icon and text state
 * switched, the tab's custom view goes to the optional OnTabSelectedListener, and clicks on
 * inflated views report their position to the OnTabChangeListener.
 */
package com.ixtafen.color.crystal.tinting.base.tab

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ixtafen.color.crystal.tinting.R
import com.ixtafen.color.crystal.tinting.base.fragment.TagObject
import com.zaldelia.utils.ViewAnimatorUtil
import com.google.android.material.tabs.TabLayout
import java.util.Hashtable

class BaseTabLayout(private val mContext: Context) {
    private var mTabLayout: TabLayout? = null
    private var mOnTabChangeListener: OnTabChangeListener? = null
    /**
     * Each tag is the class name plus the list size at insertion, so two fragments of one class
     * stay distinct, e.g. "…HomeFragment0" and "…HomeFragment1".
     */
    private var mFgms: MutableList<TagObject<Fragment>> = ArrayList()
    /**
     * The titles and icon ids are parallel to mFgms and are used only while their size equals
     * mFgms.size.
     */
    private var mTitle: MutableList<String> = ArrayList()
    private var mResIds: MutableList<Int> = ArrayList()
    private var mTabListener: OnTabSelectedListener? = null
    /**
     * These are caller-supplied tab views. They are used only when there is one per fragment, and
     * while any exist the selection listener leaves tab state alone.
     */
    private var mTabView: MutableList<View> = ArrayList()
    /**
     * Remembers the last message state applied per tab index, so repeated setMsgState calls with
     * the same value do nothing.
     */
    private var mMsgMap: MutableMap<Int, Boolean> = Hashtable()

    /**
     * As a colour int, -1 is also opaque white, so the Set flags, not these values, record whether
     * a colour was given.
     */
    private var mFontSelectColor = -1
    private var mFontNormalColor = -1
    private var mFontSelectColorSet = false
    private var mFontNormalColorSet = false
    /**
     * A size of 0 keeps the text size from the layout.
     */
    private var mFontSize = 0f
    /**
     * The layout's icon size is kept unless both width and height are positive.
     */
    private var mResWidth = -1
    private var mResHeight = -1

    /**
     * A value of -1 leaves iv_msg with the image from the layout.
     */
    private var mMsgResId = -1

    /**
     * 状态 tab状态  1：是就 被选中  2：不是就被取消
     */
    private fun changeTabStatus(tab: TabLayout.Tab, isSelect: Boolean) {
        // Tabs without a custom view are skipped. Otherwise the view must contain iv_tab, which
        // holds for views inflated by getTabView.
        val mView = tab.customView
        if (mView != null) {
            val mResImg = mView.findViewById<ImageView>(R.id.iv_tab)
            mResImg.isSelected = isSelect
            // Text colour switches only when both colours are set.
            if (mFontSelectColorSet && mFontNormalColorSet) {
                val fontView = mView.findViewById<TextView>(R.id.tv_tab)
                fontView.setTextColor(if (isSelect) mFontSelectColor else mFontNormalColor)
            }
        }
    }

    private fun getTabView(position: Int): View {
        // Each call inflates a fresh view_tab_item. Icon and text are each shown only if their
        // list matches the fragment count.
        val tabView = LayoutInflater.from(mContext).inflate(R.layout.view_tab_item, null)
        ViewAnimatorUtil.setOnClickScaleAnimator(tabView, 0.7f)
        val mResTv = tabView.findViewById<TextView>(R.id.tv_tab)
        val mResImg = tabView.findViewById<ImageView>(R.id.iv_tab)
        // Mixing overloads breaks the match: three fragments added with (fgm, title, res) twice
        // and (fgm, res) once give 3 icons but 2 titles, so icons show and text is hidden.
        if (mResIds.size > 0 && mFgms.size == mResIds.size) {
            mResImg.setImageResource(mResIds[position])
            // Tab 0 is assumed to start selected.
            mResImg.isSelected = position == 0
            mResImg.visibility = View.VISIBLE
            if (mResWidth > 0 && mResHeight > 0) {
                val params = LinearLayout.LayoutParams(mResWidth, mResHeight)
                params.gravity = Gravity.CENTER
                mResImg.layoutParams = params
            }
        } else {
            mResImg.visibility = View.GONE
        }
        if (mMsgResId != -1) {
            val mMsg = tabView.findViewById<ImageView>(R.id.iv_msg)
            mMsg.setImageResource(mMsgResId)
        }

        if (mTitle.size > 0 && mFgms.size == mTitle.size) {
            if (mFontSize > 0) {
                mResTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize)
            }
            mResTv.text = mTitle[position]
            // If only the normal colour is set, every tab keeps it, because changeTabStatus
            // switches colours only when both are set.
            if (mFontSelectColorSet && mFontNormalColorSet) {
                mResTv.setTextColor(if (position == 0) mFontSelectColor else mFontNormalColor)
            } else if (mFontNormalColorSet) {
                mResTv.setTextColor(mFontNormalColor)
            }
            mResTv.visibility = View.VISIBLE
        } else {
            mResTv.visibility = View.GONE
        }
        // The lambda captures this tab's position.
        tabView.setOnClickListener {
            if (mOnTabChangeListener != null) {
                mOnTabChangeListener!!.onTabChange(position)
            }
        }
        return tabView
    }

    private fun initListener() {
        mTabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Caller-supplied views manage their own look, so state is switched only for
                // inflated views.
                if (mTabView.size == 0) changeTabStatus(tab, true)
                if (mTabListener != null) mTabListener!!.onTabSelected(tab.customView)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                if (mTabView.size == 0) changeTabStatus(tab, false)
                if (mTabListener != null) mTabListener!!.onTabUnselected(tab.customView)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                if (mTabListener != null) mTabListener!!.onTabReselected(tab.customView)
            }
        })
    }

    fun addItem(fgm: Fragment, title: String, resId: Int) {
        mFgms.add(TagObject(fgm.javaClass.name + mFgms.size, fgm))
        mTitle.add(title)
        mResIds.add(resId)
    }

    fun addItem(fgm: Fragment, resId: Int) {
        mFgms.add(TagObject(fgm.javaClass.name + mFgms.size, fgm))
        mResIds.add(resId)
    }

    /**
     * A tab view counts only if every fragment was added with one; otherwise notifyViewChanger
     * inflates views for all tabs.
     */
    fun addItem(fgm: Fragment, tabView: View) {
        mFgms.add(TagObject(fgm.javaClass.name + mFgms.size, fgm))
        mTabView.add(tabView)
    }

    /**
     * 未选中时候的文字颜色
     */
    fun setFontColor(colorId: Int) {
        mFontNormalColor = ContextCompat.getColor(mContext, colorId)
        mFontNormalColorSet = true
    }

    /**
     * @param normalResId 未选中文字颜色ID
     * @param selectResId 选中文字颜色ID
     */
    fun setFontColor(normalResId: Int, selectResId: Int) {
        mFontNormalColor = ContextCompat.getColor(mContext, normalResId)
        mFontSelectColor = ContextCompat.getColor(mContext, selectResId)
        mFontNormalColorSet = true
        mFontSelectColorSet = true
    }

    /**
     * tab 整个布局背景颜色
     */
    fun setTabLayoutBgColor(colorId: Int) {
        mTabLayout!!.setBackgroundColor(ContextCompat.getColor(mContext, colorId))
    }

    fun setOnTabChangerListener(listener: OnTabChangeListener) {
        mOnTabChangeListener = listener
    }

    fun setWith(tabLayout: TabLayout) {
        mTabLayout = tabLayout
        initListener()
    }

    /**
     * getTabAt returns null for indices beyond the layout's tab count, and those fragments are
     * skipped.
     */
    fun notifyViewChanger() {
        for (i in mFgms.indices) {
            val tab = mTabLayout!!.getTabAt(i)
            tab?.customView = if (mTabView.size == mFgms.size) mTabView[i] else getTabView(i)
        }
    }

    fun setFontDipSize(size: Float) {
        mFontSize = size
    }

    /**
     * Returns the live list, so changes by the caller affect later notifyViewChanger calls.
     */
    fun getFragments() = mFgms

    fun setOnTabSelectedListener(listener: OnTabSelectedListener) {
        mTabListener = listener
    }

    /**
     * @param width px
     * @param height px
     */
    fun setItemImageSize(width: Int, height: Int) {
        mResWidth = width
        mResHeight = height
    }

    fun setMsgState(index: Int, hasMsg: Boolean) {
        // The cache is written only once a custom view exists. A call made before
        // notifyViewChanger is therefore not recorded and takes effect when repeated later.
        if (mMsgMap.containsKey(index) && mMsgMap[index] == hasMsg) return
        val tab = mTabLayout!!.getTabAt(index)
        if (tab != null) {
            val customView = tab.customView
            if (customView != null) {
                mMsgMap[index] = hasMsg
                // The custom view must contain iv_msg, so caller-supplied tab views need that id
                // too.
                val ivMsg = customView.findViewById<View>(R.id.iv_msg)
                ivMsg.visibility = if (hasMsg) View.VISIBLE else View.GONE
            }
        }
    }

    fun setMsgResId(resId: Int) {
        mMsgResId = resId
    }

}
