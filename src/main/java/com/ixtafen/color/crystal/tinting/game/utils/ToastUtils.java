/*
 * Shows a short custom toast at the top centre of the screen with the given offsets, keeping one
 * static Toast so each new show cancels the previous one. close cancels whichever toast was shown
 * last.
 */
package com.ixtafen.color.crystal.tinting.game.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtafen.color.crystal.tinting.R;

public class ToastUtils {

    /**
     * Holds the last toast shown. It is shared by every caller and is never cleared after cancel.
     */
    private static Toast toast;

    /**
     * 消除toast
     * 一般是针对显示那些不确定自动关闭的toast或者让toast及时消失
     */
    public static void close() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * 显示一个短时的自定义toast，会先取消之前的toast，位于屏幕顶部水平居中
     */
    public static void show(Context context, String msg, int gravityOffsetX, int gravityOffsetY) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context is used for both the toast and the inflater, so the toast does
        // not hold the caller's context.
        toast = new Toast(context.getApplicationContext());
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must contain a TextView with id tv_tip, because the message is set on that
        // view.
        View view = inflater.inflate(R.layout.toast_view, null);//自定义的view
        TextView text = view.findViewById(R.id.tv_tip);
        text.setText(msg);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, gravityOffsetX, gravityOffsetY);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
