/*
 * Shows a static about screen whose toolbar back navigation plays a close sound and finishes the
 * activity. The feedback item is registered through addClickListener and handled in
 * onUnDoubleClickView, which plays an open sound and opens the SDK feedback screen.
 */
package com.ixtafen.color.crystal.tinting.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.base.activity.EWBaseActivity;
import com.ixtafen.color.crystal.tinting.utils.MusicUtil;
import com.ixtafen.sdkx.SdkxKt;
import com.zaldelia.utils.DeviceUtil;
import com.zaldelia.utils.PackageUtils;
import com.zaldelia.utils.WindowUtil;

public class AboutActivity extends EWBaseActivity {

    @Override
    public int getLayoutId() {
        WindowUtil.INSTANCE.fixWindow(getWindow(), 0, true, false, false);
        return R.layout.activity_about;
    }

    @Override
    protected void onInitView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar height is adjusted before the listener is set, so the navigation icon sits
        // below any system bar.
        WindowUtil.INSTANCE.fixPageMenuHeight(toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            MusicUtil.INSTANCE.playClose();
            finish();
        });
    }

    @Override
    protected void onInitListener() {
        addClickListener(R.id.tv_feedback);
    }

    /**
     * The base handler runs first; only the feedback id is acted on here, and any other id passes
     * through with no effect.
     */
    @Override
    protected void onUnDoubleClickView(View v) {
        super.onUnDoubleClickView(v);
        if (R.id.tv_feedback == v.getId()) {
            MusicUtil.INSTANCE.playOpen();
            SdkxKt.getSdkX().showFeedback();
        }
    }

    private void onFeedbackClick() {
        String hardware = "(App name:" + getResources().getString(R.string.app_name) + " " + DeviceUtil.getAppVersion() + "),Hardware: " + DeviceUtil.getManufacturer()
                + ",System version:" + DeviceUtil.getSDKVersion();
        PackageUtils.feedback(mContext, getString(R.string.feelback_email), hardware);
    }

}
