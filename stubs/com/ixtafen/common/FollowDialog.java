/*
 * Stand-in for the maker's "follow us" prompt. Its settings come from the online parameter
 * "follow" or, while that is empty, from the first item of the given string array; both hold the
 * JSON that FollowConfig reads. The prompt shows the given layout: the view with id
 * android.R.id.button1 opens the first link and retires it, every other clickable view just closes.
 */
package com.ixtafen.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ArrayRes;
import androidx.annotation.LayoutRes;

import com.ixtafen.sdkx.SdkxKt;

public final class FollowDialog {

    private FollowDialog() {
    }

    /**
     * Returns true when the prompt was shown.
     */
    public static boolean show(Activity activity, @LayoutRes int layoutId, @ArrayRes int textsId, View.OnClickListener listener) {
        String json = SdkxKt.getSdkX().getOnlineParam("follow");
        if (TextUtils.isEmpty(json)) {
            try {
                String[] local = activity.getResources().getStringArray(textsId);
                json = local.length > 0 ? local[0] : null;
            } catch (Resources.NotFoundException e) {
                json = null;
            }
        }
        if (TextUtils.isEmpty(json)) return false;
        FollowConfig config;
        try {
            config = FollowConfig.parse(activity, json);
        } catch (RuntimeException e) {
            return false;
        }
        FollowConfig.FollowEntry entry = config.peekEntry();
        if (!config.shouldShow || entry == null || FollowConfig.FollowEntry.random.nextDouble() >= config.followRatio) {
            return false;
        }

        Dialog dialog = new Dialog(activity);
        View content = activity.getLayoutInflater().inflate(layoutId, null);
        View.OnClickListener click = v -> {
            if (v.getId() == android.R.id.button1) {
                config.prefs.edit().putInt(entry.urlKey(), -1).apply();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.url)));
                } catch (RuntimeException ignored) {
                    // no app on the device opens the link
                }
            }
            listener.onClick(v);
            dialog.dismiss();
        };
        setClickListeners(content, click);
        dialog.setContentView(content);
        dialog.show();
        config.prefs.edit()
                .putInt("showTime", config.showTime + 1)
                .putBoolean("firstLaunch", false)
                .apply();
        return true;
    }

    private static void setClickListeners(View view, View.OnClickListener click) {
        if (view.isClickable() || view.getId() == android.R.id.button1 || view.getId() == android.R.id.button2) {
            view.setOnClickListener(click);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setClickListeners(group.getChildAt(i), click);
            }
        }
    }
}
