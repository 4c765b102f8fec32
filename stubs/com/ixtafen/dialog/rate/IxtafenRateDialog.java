/*
 * Stand-in for the maker's rate-us dialog: five stars and a button, built in code. The button
 * reports the stars chosen; above the custom progress, with jumping enabled, it also opens the
 * app's store page.
 */
package com.ixtafen.dialog.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class IxtafenRateDialog extends Dialog {
    private final RatingBar ratingBar;
    private OnRateDialogListener listener;

    private IxtafenRateDialog(Activity activity, int customProgress, boolean enableJump) {
        super(activity);
        setCancelable(true);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        root.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button rate = new Button(activity);
        rate.setText("Rate");
        rate.setOnClickListener(v -> {
            int stars = Math.round(ratingBar.getRating());
            if (listener != null) listener.onRate(stars);
            if (enableJump && stars > customProgress) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (RuntimeException ignored) {
                    // no store app on the device
                }
            }
            dismiss();
        });
        root.addView(rate, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public IxtafenRateDialog setListener(OnRateDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnRateDialogListener {
        void onRate(int stars);
    }

    public static class Builder {
        private int customProgress;
        private boolean enableJump;

        public Builder() {
        }

        public Builder setCustomProgress(int progress) {
            customProgress = progress;
            return this;
        }

        public Builder enableJump(boolean enable) {
            enableJump = enable;
            return this;
        }

        public IxtafenRateDialog build(Activity activity, String appId, boolean flag) {
            return new IxtafenRateDialog(activity, customProgress, enableJump);
        }
    }
}
