/*
 * Asks the user to rate the app, offering either a feedback email or the Google Play store page,
 * in a window sized to the screen. Each choice, and each tap on the background, the outer
 * container or cancel, closes the dialog, and every close plays the close sound. show() fades in
 * the background and scales in the window from a posted runnable.
 */
package com.ixtafen.color.crystal.tinting.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.base.BaseDialog;
import com.ixtafen.color.crystal.tinting.game.utils.StatisticalUtils;
import com.ixtafen.color.crystal.tinting.utils.MusicUtil;
import com.zaldelia.utils.DeviceUtil;
import com.zaldelia.utils.PackageUtils;
import com.zaldelia.utils.ScreenUtils;

/**
 * 评价弹框
 */
public class RateDialog extends BaseDialog {

    public RateDialog(@NonNull Context context) {
        super(context, R.layout.dialog_rate_layout);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        MusicUtil.INSTANCE.playClose();
    }

    @Override
    protected void onInitListener() {
        super.onInitListener();
        // ll_windows_index is registered but matches no branch, so taps on the window itself do
        // nothing.
        addClickListener(R.id.bt_cancel, R.id.tv_fb, R.id.tv_rate, R.id.ll_index, R.id.ll_windows_index, R.id.ll_bg);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        View ivWindow = findViewById(R.id.ll_windows_index);
        // Integer math: tablets get two thirds of the width, phones six sevenths, e.g. 1080 * 6 /
        // 7 = 925 pixels.
        int width = (ScreenUtils.isPad() ? (ScreenUtils.getScreenWidth() * 2 / 3) : ScreenUtils.getScreenWidth() * 6 / 7);
        ViewGroup.LayoutParams ivLayoutParams = ivWindow.getLayoutParams();
        ivLayoutParams.width = width;
        ivWindow.setLayoutParams(ivLayoutParams);
    }

    @Override
    protected void onUnDoubleClickView(View v) {
        super.onUnDoubleClickView(v);
        int id = v.getId();
        if (id == R.id.tv_fb) {
            // Adds app and device details to the feedback in the form "(App name:<name>
            // <version>),Hardware: <maker>,System version:<sdk>".
            String extra = "(App name:" + mContext.getResources().getString(R.string.app_name) + " " +
                    DeviceUtil.getAppVersion() + "),Hardware: " +
                    DeviceUtil.getManufacturer() + ",System version:" + DeviceUtil.getSDKVersion();
            PackageUtils.feedback(mContext, mContext.getString(R.string.feelback_email), extra);
            dismiss();
        } else if (id == R.id.tv_rate) {
            // Opens the store page for this app's own package name, then records the rate action
            // with both analytics calls before closing.
            PackageUtils.rateGoogleStore(mContext, mContext.getPackageName());
            StatisticalUtils.uMengEvent(mContext, "go_rate");
            StatisticalUtils.adjustEvent("aujknv");
            dismiss();
        } else if (id == R.id.ll_bg || id == R.id.bt_cancel || id == R.id.ll_index) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        View llIndex = findViewById(R.id.ll_index);
        // ll_index stays invisible until the posted runnable starts the background fade and window
        // scale, so it is not drawn unanimated first.
        llIndex.setVisibility(View.INVISIBLE);
        llIndex.post(() -> {
            llIndex.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bg).startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim));
            findViewById(R.id.ll_windows_index).startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim));
        });
    }
}
