/*
 * Builds a one-off dialog with no title and a transparent window, holding a done icon and a
 * message. It closes on a tap on its content, a touch outside, or after SHOW_TIME ms, whichever
 * comes first. When AssertUtil.activityDestroy reports the context as destroyed, nothing is shown.
 */
package com.ixtafen.color.crystal.tinting.game.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtafen.color.crystal.tinting.R;
import com.zaldelia.utils.AssertUtil;
import com.zaldelia.utils.ScreenUtils;

/**
 * Small centred confirmations shown after a save or copy on the share screens.
 */
public class DialogUtils {

    /**
     * How long the confirmation stays before it closes itself.
     */
    private static final long SHOW_TIME = 1500;

    /**
     * Default form: the share-success text with a 70 dp square icon.
     */
    public static void showShareSaveDialog(Context context) {
        int size = (int) ScreenUtils.dip2px(70);
        showShareSaveDialog(context, context.getString(R.string.shape_image_success), size, size);
    }

    /**
     * Icon of iconWidth × iconHeight px above the message; a tap or 1.5 s closes it.
     */
    public static void showShareSaveDialog(Context context, String msg, int iconWidth, int iconHeight) {
        if (AssertUtil.activityDestroy(context)) {
            return;
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share_complete);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background, so only the layout's own shape shows and not the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ImageView ivIcon = dialog.findViewById(R.id.iv);
        ViewGroup.LayoutParams params = ivIcon.getLayoutParams();
        params.width = iconWidth;
        params.height = iconHeight;
        ivIcon.setLayoutParams(params);
        ivIcon.setImageResource(R.drawable.done);
        ((TextView) dialog.findViewById(R.id.tv_tip)).setText(msg);
        // The icon's parent serves as the tap target, so a tap anywhere inside it closes the
        // dialog.
        View root = (View) ivIcon.getParent();
        root.setOnClickListener(v -> dialog.dismiss());
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        root.postDelayed(() -> {
            // Both checks are needed: the user may already have closed the dialog, or left the
            // screen, within the 1500 ms.
            if (dialog.isShowing() && !AssertUtil.activityDestroy(context)) {
                dialog.dismiss();
            }
        }, SHOW_TIME);
    }
}
