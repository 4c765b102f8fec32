/*
 * Image view that reports a show event when it is attached to a window and a click event when
 * notifyClick is called, each sent to AdTracker and then to the callback with the current prompt
 * app. Each event fires at most once per attachment, and detaching re-arms both.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 一个支持监听图片点击和显示的 {@link android.widget.ImageView}。
 */
public class AdImageView extends AppCompatImageView{
    private static final long SHOW_INTERVAL_THRESHOLD = 1000;
    private Configs.App promptApp;
    private boolean notifyClick = true;
    private boolean shouldFireShowEvent = true;
    private long lastShowTime;
    private Callback callback;

    public AdImageView(Context context) {
        super(context);
    }

    public AdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 通知 View 被点击了。
     * 在点击动作中调用该方法。
     */
    public void notifyClick() {
        if (notifyClick && callback != null) {
            // Cleared before tracking so repeat taps within one attachment are ignored; with no
            // callback nothing is recorded and the click stays armed.
            notifyClick = false;
            AdTracker.trackClick(promptApp);
            callback.onClick(promptApp);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A show needs a callback and more than 1000 ms since the last show; when skipped the flag
        // stays set, so a show at 5000 ms then a reattach at 5600 ms is skipped, while one at 6200
        // ms fires.
        if (shouldFireShowEvent && callback != null && SystemClock.elapsedRealtime() - lastShowTime > SHOW_INTERVAL_THRESHOLD) {
            shouldFireShowEvent = false;
            lastShowTime = SystemClock.elapsedRealtime();
            AdTracker.trackShow(promptApp);
            callback.onShow(promptApp);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        notifyClick = true;
        shouldFireShowEvent = true;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPromptApp(Configs.App promptApp) {
        this.promptApp = promptApp;
    }

    interface Callback {
        void onShow(Configs.App promptApp);
        void onClick(Configs.App promptApp);
    }
}
