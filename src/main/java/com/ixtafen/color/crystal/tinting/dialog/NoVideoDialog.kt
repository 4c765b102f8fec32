/*
 * Shows a dialog from a fixed layout whose inner panel is sized to the screen width and animated
 * in after the dialog is shown. Clicks on six views are registered in onInitListener and handled
 * in onUnDoubleClickView. Five of them play a sound and dismiss the dialog, and ll_sub also opens
 * the subscribe screen. ll_windows_index is registered but has no branch of its own.
 */
package com.ixtafen.color.crystal.tinting.dialog

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.ixtafen.color.crystal.tinting.R
import com.ixtafen.color.crystal.tinting.activity.SubscribeActivity
import com.ixtafen.color.crystal.tinting.base.BaseDialog
import com.ixtafen.color.crystal.tinting.utils.MusicUtil
import com.zaldelia.utils.ScreenUtils

class NoVideoDialog(context: Context) : BaseDialog(context, R.layout.dialog_rota_no_video) {

    override fun onInitListener() {
        super.onInitListener()

        addClickListener(
            R.id.iv_close,
            R.id.ll_video,
            R.id.ll_sub,
            R.id.ll_index,
            R.id.ll_windows_index,
            R.id.ll_bg)
    }

    override fun onInitView() {
        super.onInitView()
        val llWindowsIndex =  findViewById<View>(R.id.ll_windows_index)
        // Integer division sets the panel to two thirds of the screen width on a pad and six
        // sevenths otherwise, e.g. a 1080 px wide phone gives 1080 * 6 / 7 = 925 px.
        val distancePx = when {
            ScreenUtils.isPad() -> ScreenUtils.getScreenWidth() * 2 / 3
            else -> ScreenUtils.getScreenWidth() * 6 / 7
        }
        val layoutParams = llWindowsIndex.layoutParams
        layoutParams.width = distancePx
        llWindowsIndex.layoutParams = layoutParams
    }

    override fun onUnDoubleClickView(view: View?) {
        super.onUnDoubleClickView(view)
        when(view?.id) {
            R.id.iv_close, R.id.ll_index, R.id.ll_video, R.id.ll_bg-> {
                MusicUtil.playOpen()
                dismiss()
            }
            R.id.ll_sub -> {
                MusicUtil.playOpen()
                dismiss()
                // The subscribe screen is started with mContext after the dialog has been
                // dismissed.
                SubscribeActivity.startActivity(mContext)
            }
        }
    }

    override fun show() {
        super.show()
        val llIndex = findViewById<View>(R.id.ll_index)
        // ll_index stays hidden until the posted block runs on a later pass of the UI thread's
        // queue. That block reveals it and attaches the fade to ll_bg and the scale to the panel.
        llIndex.visibility = View.INVISIBLE
        llIndex.post {
            llIndex.visibility = View.VISIBLE
            val llBg = findViewById<View>(R.id.ll_bg)
            val anim: Animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
            llBg.animation = anim

            val llWindowsIndex = findViewById<View>(R.id.ll_windows_index)
            val animBound: Animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim)
            llWindowsIndex.animation = animBound
        }
    }
}
