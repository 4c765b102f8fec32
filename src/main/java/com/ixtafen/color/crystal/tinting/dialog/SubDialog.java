/*
 * Unlock prompt for a locked picture with two ways in: opening the subscription screen with
 * request code 2001, or watching a rewarded video. A completed video marks the picture unlocked in
 * CachedImageRepository and tells a Listener. setPicture loads the preview image and, when no
 * video is ready, starts a one-second AdTimer that shows the ad button dimmed until one is
 * available. onDismiss stops that timer. The rewarded flag links the ad callbacks: onRewarded sets
 * it, and the close callback unlocks only when it is set.
 */
package com.ixtafen.color.crystal.tinting.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ew.sdk.AdListener;
import com.ew.sdk.SDKAgent;
import com.ew.sdk.ads.model.AdBase;
import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.activity.SubscribeActivity;
import com.ixtafen.color.crystal.tinting.data.dao.CachedImageRepository;
import com.ixtafen.color.crystal.tinting.data.model.CachedImage;
import com.ixtafen.color.crystal.tinting.game.analytics.EventTracker;
import com.ixtafen.color.crystal.tinting.utils.AdHelper;
import com.tjbaobao.framework.dialog.BaseDialog;
import com.tjbaobao.framework.utils.ActivityTools;
import com.tjbaobao.framework.utils.BaseTimerTask;
import com.tjbaobao.framework.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class SubDialog extends BaseDialog {
    /**
     * Polling task started by setPicture and stopped by its own tick once a video is ready, or by
     * onDismiss.
     */
    private final AdTimer adTimer = new AdTimer();
    @BindView
    AppCompatImageView ivPrice;
    @BindView
    View btContinue;
    @BindView
    View btContinueAd;
    @BindView
    TextView tv_watch_a_video;
    private String pictureId;
    private CachedImage pictureInfo;
    private Listener listener;
    private String pageType;
    public SubDialog(Context context, String pageType) {
        super(context, R.layout.dialog_sub_layout);
        setContentEnterAnim(R.anim.scale_enter_anim);
        this.pageType = pageType;
    }

    @Override
    public void onInitView(View view) {
        ButterKnife.bind(this, view);
    }

    /**
     * Set by onRewarded and consumed by unlockPicture; setPicture resets it so a reward for a
     * previous picture does not carry over.
     */
    private boolean rewarded = false;

    public void setPicture(String pictureId) {
        rewarded = false;
        // When the repository has no entry, pictureId, the image and the subscribe button keep
        // their earlier state.
        pictureInfo = CachedImageRepository.getImage(pictureId);
        if (pictureInfo != null) {
            this.pictureId = pictureId;
            Glide.with(context).load(pictureInfo.imageUrl)
                    .case_().if__10().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(ivPrice);
            // For lockType 1 the subscribe button is hidden; other lock types show it.
            if (pictureInfo.lockType == 1){
                btContinue.setVisibility(View.GONE);
            } else {
                btContinue.setVisibility(View.VISIBLE);
            }
        }
        // A ready video makes the ad button fully opaque with its normal label at once; otherwise
        // the timer updates it on each tick.
        if (AdHelper.isVideoReady()) {
            btContinueAd.setAlpha(1f);
            tv_watch_a_video.setText(getStringById(R.string.dialog_sub_bt_ad));
        } else {
            // poll until a rewarded video becomes available
            adTimer.startTimer(0, 1000);
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        adTimer.stopTimer();
    }

    @OnClick
    public void onContinueClick(View view) {
        // When Tools.canOnclik reports true the click is dropped.
        if (Tools.canOnclik()) return;
        switch (view.getId()) {
            case R.id.bt_continue:
                dismiss();
                // Analytics event carrying the picture name and a fixed type label, sent with
                // value 1 before the subscription screen opens.
                Map<String, String> map = new HashMap<>();
                map.put("name", pictureInfo.name);
                map.put("type", "弹窗进入");
                MobclickAgent.onEventValue(context, getStringById(R.string.umeng_SUB_CLICK_TAG), map, 1);
                // context must be an Activity or the cast throws; 2001 is the request code the
                // activity gets back in onActivityResult.
                ActivityTools.startActivityForResult((Activity) context, SubscribeActivity.class, 2001);
                break;
            // Any other clicked id counts as the ad button; with no video ready the click does
            // nothing and the dialog stays open.
            default:
                if (AdHelper.isVideoReady()) {
                    trackUnlockEvent();
                    // The listener is registered through the static SDKAgent, so its callbacks
                    // still reach this instance after dismiss below.
                    SDKAgent.setAdListener(new AdListener(){
                        @Override
                        public void onAdNoFound(AdBase adBase) {

                        }

                        @Override
                        public void onAdLoadSucceeded(AdBase adBase) {

                        }

                        @Override
                        public void onRewarded(AdBase adBase) {
                            super.onRewarded(adBase);
                            rewarded = true;
                            AdHelper.onVideoWatched();
                        }

                        @Override
                        public void onAdError(AdBase adBase, String s, Exception e) {

                        }

                        @Override
                        public void onAdClosed(AdBase adBase) {
                            super.onAdClosed(adBase);
                            // unlockPicture checks rewarded, so a close with no earlier onRewarded
                            // unlocks nothing.
                            unlockPicture();
                        }
                    });
                    AdHelper.showVideo();
                    dismiss();
                }
                break;
        }
    }

    private void trackUnlockEvent() {
        // home and work share one event pair and theme has its own; any other page type sends no
        // event.
        if ("home".equals(pageType) || "work".equals(pageType)) {
            EventTracker.onEvent(context, "AD_Unlock_Pic");
            EventTracker.trackEvent("slmb9l");
        } else if ("theme".equals(pageType)) {
            EventTracker.onEvent(context, "AD_Unlock_Pic_Topic");
            EventTracker.trackEvent("6xvgdx");
        }
    }

    public void unlockPicture() {
        // Runs on the dialog's handler; the flag is cleared before the work, so a repeated close
        // unlocks only once.
        handler.post(() -> {
            if (rewarded) {
                rewarded = false;
                Map<String, String> map = new HashMap<>();
                map.put("name", pictureInfo.name);
                map.put("type", "解锁图片");
                MobclickAgent.onEventValue(context, getStringById(R.string.umeng_VIDEO_CLICK_TAG), map, 1);
                // State 1 is stored under pictureId, but the listener receives the picture's code
                // field rather than that id.
                CachedImageRepository.updateState(pictureId, 1);
                if (listener != null) {
                    listener.onUnlocked(pictureInfo.code);
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onUnlocked(String pictureId);
    }

    private class AdTimer extends BaseTimerTask {

        @Override
        public void run() {
            // View changes go through the dialog's handler.
            handler.post(() -> {
                // Once a video is ready the button becomes fully opaque and the timer stops
                // itself; until then each tick shows it at half opacity with the waiting label.
                if (AdHelper.isVideoReady()) {
                    btContinueAd.setAlpha(1f);
                    tv_watch_a_video.setText(getStringById(R.string.dialog_sub_bt_ad));
                    adTimer.stopTimer();
                } else {
                    btContinueAd.setAlpha(0.5f);
                    tv_watch_a_video.setText(getStringById(R.string.sub_dialog_waite_video));
                }
            });
        }
    }

}
