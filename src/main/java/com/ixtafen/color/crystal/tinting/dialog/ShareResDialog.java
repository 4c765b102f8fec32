/*
 * Offers a choice between sharing or saving the current artwork as an image or as an encoded
 * video, with the mode fixed by show(boolean). An image is produced by the listener and handed
 * back through createImageResult. A video is produced by EncodeVideo, whose callbacks drive the
 * progress bar and dismiss the dialog. Either result goes to SystemResSaveUtil when saving
 * locally, or to ShareUtil with the stored click view id otherwise. Call setClickViewId and
 * show(boolean) before a result arrives, and call destroy to release the encoder.
 */
package com.ixtafen.color.crystal.tinting.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.base.BaseDialog;
import com.ixtafen.color.crystal.tinting.game.ui.dialog.DialogUtils;
import com.ixtafen.color.crystal.tinting.game.ui.view.CircleProgressBar;
import com.ixtafen.color.crystal.tinting.game.utils.StatisticalUtils;
import com.ixtafen.color.crystal.tinting.game.video.EncodeVideo;
import com.ixtafen.color.crystal.tinting.utils.EWPathUtil;
import com.ixtafen.color.crystal.tinting.utils.MusicUtil;
import com.ixtafen.color.crystal.tinting.utils.ShareUtil;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.SystemResSaveUtil;
import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;

public class ShareResDialog extends BaseDialog {
    private final OnShareResDialogListener mListener;
    /**
     * Passed to ShareUtil.shareClick for both image and video shares; it is only set through
     * setClickViewId, so it stays 0 until then.
     */
    private int viewId;
    private EncodeVideo mEncodeVideo;
    private View rlBox;
    private CircleProgressBar circleProgressBar;
    /**
     * Set to false from onEncodeStart until the end or error callback; it gates taps on ll_index
     * and ll_bg, but not the cancel button.
     */
    private boolean canCloseOnOutsideTouch = true;
    private String code;
    /**
     * Overwritten on every show(boolean); it selects the external or inside output path and
     * whether a result is saved or shared.
     */
    private boolean isSaveLocal;
    private View llVideo;


    public interface OnShareResDialogListener {
        void onCreateImage(boolean saveLocal);
    }

    public ShareResDialog(@NonNull Context context,
                          String code,
                          OnShareResDialogListener listener) {
        super(context, R.layout.dialog_share_res_layout);
        this.code = code;
        mListener = listener;
        // initVideo reads mContext and code, so code must already be assigned here.
        initVideo();
    }


    private void initVideo() {
        mEncodeVideo = new EncodeVideo(mContext, code, new EncodeVideo.OnCreateVideoListener() {
            @Override
            public String getOutPath() {//获取输出地址
                if (isSaveLocal) {
                    return EWPathUtil.getExternalVideoPath(UUID.randomUUID().toString() + ".mp4");
                }
                return EWPathUtil.getInsideShareVideoPath(mContext, UUID.randomUUID().toString() + ".mp4");
            }

            @Override
            public void onSupportEncode(boolean support) {
                // The video option stays GONE (set in onInitView) unless the encoder reports
                // support.
                if (support) {
                    llVideo.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onEncodeEnd(String path) { //编码完成
                // Only the dismissal depends on the dialog still showing; the save or share below
                // runs even if the dialog was already closed.
                if (isShowing()) {
                    canCloseOnOutsideTouch = true;
                    dismiss();
                    if (isSaveLocal) {
                        DialogUtils.showShareSaveDialog(mContext);
                    }
                }

                // An empty or null path skips both saving and sharing.
                if (!TextUtils.isEmpty(path)) {
                    if (isSaveLocal) {
                        SystemResSaveUtil.INSTANCE.saveLocalVideo(mContext, path);
                    } else {
                        ShareUtil.shareClick(viewId, mContext, path, null);
                    }
                }
            }

            @Override
            public void onEncodeStart() {//编码开始
                if (isShowing()) {
                    // The back key is blocked separately through mEncodeVideo.isStarted(); this
                    // flag blocks outside taps.
                    canCloseOnOutsideTouch = false;
                    circleProgressBar.setProgress(0);
                }
            }

            @Override
            public void onProgressChange(float currentProgress) {//进度更新
                if (isShowing()) {
                    circleProgressBar.setProgress(currentProgress);
                }
            }

            @Override
            public void onEncodeError(Throwable e) {//编码出错
                // Restores outside-tap closing before dismissing, so the next show starts
                // unlocked.
                if (isShowing()) {
                    canCloseOnOutsideTouch = true;
                    Toast.makeText(mContext, mContext.getString(R.string.dialog_tip_video_error), Toast.LENGTH_SHORT)
                            .show();
                    dismiss();
                }
            }
        });
    }


    /**
     * Clears earlier share videos from the inside directory, then starts encoding whether deletion
     * completed or failed, provided the dialog is still showing.
     */
    private void deleteInsideVideoAfterCreateVideo() {
        new RxJavaCreate() {
            @Override
            public void onComplete() {
                super.onComplete();
                if (isShowing()) {
                    mEncodeVideo.startEncode();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (isShowing()) {
                    mEncodeVideo.startEncode();
                }
            }

            @Override
            public void subscribe(ObservableEmitter emitter) throws JSONException {
                super.subscribe(emitter);
                // Each file found under the inside share video directory is passed to
                // File::delete; external saved videos are not touched.
                FileUtils.recursiveFile(EWPathUtil.getInsideShareVideoDirPath(mContext), File::delete);
                emitter.onComplete();

            }
        };
    }

    /**
     * Receives the path of the image made after onCreateImage; the branch uses isSaveLocal from
     * the most recent show(boolean).
     */
    public void createImageResult(String path) {
        if (isSaveLocal) {
            StatisticalUtils.uMengEvent(mContext, "save");
            StatisticalUtils.uMengEvent(mContext, mContext.getString(R.string.umeng_SHARE_COUNT), "type", "图片", "tag", "local");
            SystemResSaveUtil.INSTANCE.saveLocalImg(mContext, path);
        } else {
            ShareUtil.shareClick(viewId, mContext, path, null);
        }
    }

    /**
     * Nothing in this class calls this on dismiss, so the owner must call it to release the
     * encoder.
     */
    public void destroy() {
        if (null != mEncodeVideo) {
            mEncodeVideo.destroy();
        }
    }

    public int getClickViewId() {
        return viewId;
    }

    @Override
    protected void onFindView() {
        super.onFindView();
        llVideo = findViewById(R.id.ll_video);
        rlBox = findViewById(R.id.rl_box);
        circleProgressBar = findViewById(R.id.circleProgressbar);
    }

    @Override
    protected void onInitListener() {
        super.onInitListener();
        setOnKeyListener((dialog, keyCode, event) -> {
            // Consuming back while encoding keeps the dialog open; returning false lets the
            // default back handling dismiss it.
            if (keyCode == KeyEvent.KEYCODE_BACK && null != mEncodeVideo && mEncodeVideo.isStarted()) {//防止视频处理时退出
                return true;
            }
            return false;
        });

        addClickListener(R.id.bt_cancel, R.id.ll_video, R.id.ll_pic, R.id.ll_index, R.id.ll_windows_index, R.id.ll_bg);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // Hidden until onSupportEncode(true) reveals it.
        llVideo.setVisibility(View.GONE);
    }

    @Override
    protected void onUnDoubleClickView(View v) {
        super.onUnDoubleClickView(v);
        int id = v.getId();
        if (id == R.id.ll_video) {
            MusicUtil.INSTANCE.playOpen();
            if (isSaveLocal) {
                StatisticalUtils.uMengEvent(mContext, "save");
                StatisticalUtils.uMengEvent(mContext, mContext.getString(R.string.umeng_SHARE_COUNT), "type", "视频", "tag", "local");
            }
            //share video
            findViewById(R.id.ll_save).setVisibility(View.GONE);
            rlBox.setVisibility(View.VISIBLE);
            circleProgressBar.setProgress(0f);
            deleteInsideVideoAfterCreateVideo();
        } else if (id == R.id.ll_pic) {
            MusicUtil.INSTANCE.playOpen();
            // The dialog closes immediately; the image comes back later through createImageResult.
            mListener.onCreateImage(isSaveLocal);
            dismiss();
        } else if (id == R.id.ll_index || id == R.id.ll_bg) {
            //outside
            if (canCloseOnOutsideTouch) {
                MusicUtil.INSTANCE.playOpen();
                dismiss();
            }

        } else if (id == R.id.bt_cancel) {
            MusicUtil.INSTANCE.playOpen();
            dismiss();
        }
    }

    public void setBackgroundColor(BaseGradient gradient) {
        // The encoder exists from construction, so this and setDrawNormalBg may be called before
        // the dialog is shown.
        mEncodeVideo.setBackgroundColor(gradient);
    }

    public void setClickViewId(int viewId) {
        this.viewId = viewId;
    }

    public void setDrawNormalBg(boolean isDrawNormalBg) {
        mEncodeVideo.setDrawNormalBg(isDrawNormalBg);
    }


    public void show(boolean save) {
        isSaveLocal = save;
        // If an earlier encode is still running, the choices stay hidden and the progress box
        // stays visible; otherwise the box is INVISIBLE, which keeps its layout space.
        findViewById(R.id.ll_save).setVisibility(mEncodeVideo.isStarted() ? View.GONE : View.VISIBLE);
        rlBox.setVisibility(mEncodeVideo.isStarted() ? View.VISIBLE : View.INVISIBLE);
        show();
    }

    @Override
    public void show() {
        super.show();
        // The content is hidden until the posted runnable runs after layout, which then reveals it
        // and starts the fade on the background and the scale on the window.
        View view = findViewById(R.id.ll_index);
        view.setVisibility(View.INVISIBLE);
        view.post(() -> {
            view.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bg).startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim));
            findViewById(R.id.ll_windows_index).startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim));
        });

    }
}
