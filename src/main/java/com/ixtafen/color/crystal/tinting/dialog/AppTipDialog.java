/*
 * Shows a single message in a window sized to the screen, with an optional labelled button, and
 * closes on taps on that button, the background or the outer container. The constructor is
 * private, so the two build methods are the only way to create it. show() then fades in the
 * background and scales in the window, and every close plays the close sound.
 */
package com.ixtafen.color.crystal.tinting.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.base.BaseDialog;
import com.ixtafen.color.crystal.tinting.utils.MusicUtil;
import com.zaldelia.utils.ScreenUtils;

public class AppTipDialog extends BaseDialog {

    private AppTipDialog(Context context, String message, String okText) {
        super(context, R.layout.dialog_tip_layout);
        ((TextView) findViewById(R.id.tv_tip)).setText(message);
        // With a null or empty okText the button gets neither a label nor a click registration, so
        // its taps never reach onUnDoubleClickView.
        if (!TextUtils.isEmpty(okText)) {
            TextView bt_ok = findViewById(R.id.bt_cancel);
            addClickListener(bt_ok);
            bt_ok.setText(okText);
        }
        // ll_windows_index is registered, but no branch below handles it, so taps on the window
        // itself do nothing.
        addClickListener(R.id.ll_index, R.id.ll_windows_index, R.id.ll_bg);
    }


    public static AppTipDialog build(Context context, String message) {
        return new AppTipDialog(context, message, null);
    }

    public static AppTipDialog build(Context context, String message, String okText) {
        return new AppTipDialog(context, message, okText);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        MusicUtil.INSTANCE.playClose();
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        View ivWindow = findViewById(R.id.ll_windows_index);
        // Integer math, multiplied before dividing: a 1080-pixel phone width gives 1080 * 6 / 7 =
        // 925, and a 1536-pixel tablet width gives 1024.
        int width = (ScreenUtils.isPad() ? (ScreenUtils.getScreenWidth() * 2 / 3) : ScreenUtils.getScreenWidth() * 6 / 7);
        ViewGroup.LayoutParams ivLayoutParams = ivWindow.getLayoutParams();
        ivLayoutParams.width = width;
        ivWindow.setLayoutParams(ivLayoutParams);
    }

    @Override
    protected void onUnDoubleClickView(View v) {
        super.onUnDoubleClickView(v);
        int id = v.getId();
        if (id == R.id.bt_cancel || id == R.id.ll_index || id == R.id.ll_bg) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        View llIndex = findViewById(R.id.ll_index);
        // Content stays invisible until the posted runnable starts the enter animations, so it is
        // not drawn in its final state first.
        llIndex.setVisibility(View.INVISIBLE);
        llIndex.post(() -> {
            llIndex.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bg).startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim));
            findViewById(R.id.ll_windows_index).startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim));
        });
    }
}
