/*
 * Reusable confirm dialog with a tip text and OK and cancel actions, sized like the other dialogs
 * and animated in after layout. Subclasses override onClickOk for the confirm action, and callers
 * set texts through the chained setters before calling show().
 */
package com.ixtafen.color.crystal.tinting.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.base.BaseDialog;
import com.ixtafen.color.crystal.tinting.utils.MusicUtil;
import com.zaldelia.utils.ScreenUtils;

public class YesNoDialog extends BaseDialog {

    /**
     * The constructor is protected, so the dialog is used through subclasses that supply
     * onClickOk.
     */
    protected YesNoDialog(@NonNull Context context) {
        super(context, R.layout.dialog_yes_no_layout);
    }

    @Override
    protected void onInitListener() {
        super.onInitListener();
        // Taps on the background, the cancel text and the outer container close the dialog. The
        // window view is registered too, but no branch below matches it, so taps inside the window
        // do nothing.
        addClickListener(new int[]{R.id.tv_ok, R.id.tv_cancel, R.id.ll_windows_index, R.id.ll_index, R.id.ll_bg});
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        View indexWindowsView = findViewById(R.id.ll_windows_index);
        int width = ScreenUtils.isPad() ? ScreenUtils.getScreenWidth() * 2 / 3 : ScreenUtils.getScreenWidth() * 6 / 7;
        ViewGroup.LayoutParams params = indexWindowsView.getLayoutParams();
        params.width = width;
        indexWindowsView.setLayoutParams(params);
    }

    @Override
    protected void onUnDoubleClickView(View v) {
        super.onUnDoubleClickView(v);
        int id = v.getId();
        if (id == R.id.ll_bg || id == R.id.tv_cancel || id == R.id.ll_index) {
            MusicUtil.INSTANCE.playClose();
            dismiss();
        } else if (id == R.id.tv_ok) {
            MusicUtil.INSTANCE.playClose();
            // The action runs before dismiss, while the dialog is still showing.
            onClickOk();
            dismiss();
        }
    }

    /**
     * Empty by default, so OK just closes the dialog unless a subclass overrides this.
     */
    public void onClickOk() {
    }

    /**
     * Returns this so the setters can be chained before show().
     */
    public YesNoDialog setTip(String tip) {
        ((TextView) findViewById(R.id.tv_tip)).setText(tip);
        return this;
    }

    public YesNoDialog setOk(String ok) {
        ((TextView) findViewById(R.id.tv_ok)).setText(ok);
        return this;
    }

    @Override
    public void show() {
        super.show();
        View index = findViewById(R.id.ll_index);
        // The content stays hidden until the posted block runs after layout, so the fade and scale
        // animations start from a measured view instead of flashing first.
        index.setVisibility(View.INVISIBLE);
        index.post(() -> {
            index.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bg).startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim));
            findViewById(R.id.ll_windows_index).startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim));
        });
    }
}
