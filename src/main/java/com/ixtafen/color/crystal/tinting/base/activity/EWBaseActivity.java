/*
 * Base activity that ties background music to the lifecycle: onResume calls removeStopBgm then
 * playBgm, onPause calls postStopBgm, and onBackPressed calls playClose after the normal back
 * handling.
 */
package com.ixtafen.color.crystal.tinting.base.activity;

import com.ixtafen.color.crystal.tinting.utils.MusicUtil;
import com.zaldelia.lib.ui.activity.BaseActivity;

public abstract class EWBaseActivity extends BaseActivity {

    protected void onResume() {
        super.onResume();
        MusicUtil musicUtil = MusicUtil.INSTANCE;
        musicUtil.removeStopBgm();
        musicUtil.playBgm();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MusicUtil.INSTANCE.playClose();
    }

    protected void onPause() {
        super.onPause();
        MusicUtil.INSTANCE.postStopBgm();
    }

}
