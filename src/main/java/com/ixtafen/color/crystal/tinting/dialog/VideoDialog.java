/*
 * Shows a picture in a dialog and offers either a subscription or a rewarded video ad, or, in a
 * second mode, a single play button. Callers use show(...) or showPlayGame(...). Both store the
 * picture data through setData and then call show(), which waits for layout before running the
 * enter animation. When a screen location for the picture was given, a copy of it moves from there
 * into the preview slot; otherwise the window fades and scales in. Every close goes through
 * dismiss(), which plays the reverse move when it can and ends in dismissDialog, so the drawable
 * listener gets onShowDrawable and onDismissDrawable for the same list position.
 */
package com.ixtafen.color.crystal.tinting.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.base.BaseDialog;
import com.ixtafen.color.crystal.tinting.database.dao.SvgInfoHelper;
import com.ixtafen.color.crystal.tinting.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.tinting.game.ui.anim.OnDrawableStateListener;
import com.ixtafen.color.crystal.tinting.game.ui.anim.ViewAnimationUtils;
import com.ixtafen.color.crystal.tinting.game.ui.animator.AnimatorListenerImp;
import com.ixtafen.color.crystal.tinting.game.utils.StatisticalUtils;
import com.ixtafen.color.crystal.tinting.game.utils.ViewUtil;
import com.ixtafen.color.crystal.tinting.listener.MainIView;
import com.ixtafen.color.crystal.tinting.utils.ADLoadSuccessListener;
import com.ixtafen.color.crystal.tinting.utils.AdUtils;
import com.ixtafen.color.crystal.tinting.utils.MusicUtil;
import com.ixtafen.sdkx.Ad;
import com.ixtafen.sdkx.AdResult;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.sdkx.SdkxKt;
import com.zaldelia.utils.GlideUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

public class VideoDialog extends BaseDialog implements ADLoadSuccessListener {

    private AppCompatImageView mIvAnim;
    private AppCompatImageView mIvPre;
    private View btContinue;
    private View btContinueAd;
    private View btContinuePlay;
    private String mSvgPath;
    private String mImageCode;
    private String mPlayCode;
    private String mFrom;
    /**
     * Screen position of the picture the dialog was opened from; when null, the dialog skips the
     * move animation and uses the plain fade and scale animations.
     */
    private int[] mImageLocation;
    private int mListPosition = 0;
    private SvgInfoBean svgInfoBean;
    private OnDrawableStateListener mDrawableListener;
    private MainIView mMainIView;
    private TextView mTvVideo;
    private Handler mHandler;
    private OnVideoDialogListener mVideoDialogListener;

    public VideoDialog(@NonNull Context context, MainIView mainIView, @NotNull OnVideoDialogListener onVideoDialogListener) {
        super(context, R.layout.dialog_video);
        mMainIView = mainIView;
        mVideoDialogListener = onVideoDialogListener;
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Created on the thread that initialises the dialog; onAdLoadSuccess posts button updates
        // through it, so those updates run on that thread's looper.
        mHandler = new Handler();
    }

    @Override
    protected void onFindView() {
        super.onFindView();
        mIvAnim = findViewById(R.id.iv_anim);
        mIvPre = findViewById(R.id.iv_price);
        btContinue = findViewById(R.id.bt_continue);
        btContinueAd = findViewById(R.id.bt_continue_ad);
        btContinuePlay = findViewById(R.id.bt_play);
        mTvVideo = findViewById(R.id.tv_watch_a_video);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        View indexWindowsView = findViewById(R.id.ll_windows_index);
        // Window width is two thirds of the screen on a pad and six sevenths otherwise, with
        // integer division; a 1080 pixel phone gets 1080 * 6 / 7 = 925.
        int width = ScreenUtils.isPad() ? ScreenUtils.getScreenWidth() * 2 / 3 : ScreenUtils.getScreenWidth() * 6 / 7;
        ViewGroup.LayoutParams params = indexWindowsView.getLayoutParams();
        params.width = width;
        indexWindowsView.setLayoutParams(params);
    }

    @Override
    protected void onInitListener() {
        super.onInitListener();
        addClickListener(new int[]{R.id.bt_cancel, R.id.bt_continue, R.id.bt_continue_ad, R.id.bt_play, R.id.ll_index, R.id.ll_windows_index});
    }

    @Override
    protected void onUnDoubleClickView(View v) {
        super.onUnDoubleClickView(v);
        int id = v.getId();
        if (id == R.id.bt_continue) {
            MusicUtil.INSTANCE.playOpen();
            dismiss();
            // The dialog is dismissed before the subscription screen is opened, so its close
            // animation runs while the next screen appears.
            mMainIView.onClickSub();
            StatisticalUtils.uMengEvent(mContext,
                    mContext.getString(R.string.umeng_SUB_CLICK_TAG),
                    "name", svgInfoBean == null ? null : svgInfoBean.name,
                    "type", "弹窗进入");
        } else if (id == R.id.bt_continue_ad) {
            // When no video ad is ready, the click does nothing and the dialog stays open; the
            // button is only dimmed by changeBtmState, not disabled.
            if (SdkxKt.getAds().hasAd(AdType.VIDEO)) {
                MusicUtil.INSTANCE.playOpen();
                SdkxKt.getAds().showAd(AdType.VIDEO, result -> {
                    getWatchVideoListener(result);
                    return null;
                });
                // Dismissal follows showAd at once; the ad result arrives later through the
                // callback, which reads the fields stored by setData.
                dismiss();
            }
        } else if (id == R.id.bt_play) {
            MusicUtil.INSTANCE.playOpen();
            dismiss();
            if (mVideoDialogListener != null) {
                // The preview's current view info is passed on so the next screen can start from
                // where the picture is drawn in the dialog.
                int[] info = ViewUtil.INSTANCE.getViewInfo(mIvPre);
                mVideoDialogListener.onSubPlayGame(mFrom, mImageCode, mSvgPath, mPlayCode, mListPosition, info, mDrawableListener);
            }
        } else if (id == R.id.ll_index || id == R.id.bt_cancel) {
            MusicUtil.INSTANCE.playOpen();
            dismiss();
        }
    }

    /**
     * 获取广告结果
     */
    private void getWatchVideoListener(AdResult result) {
        // Only a rewarded result counts. Any other result, such as a closed or failed ad, leaves
        // the stored picture state and the listener untouched.
        if (result == AdResult.REWARD) {
            //统计
            StatisticalUtils.uMengEvent(mContext,
                    mContext.getString(R.string.umeng_VIDEO_CLICK_TAG),
                    "name", svgInfoBean == null ? null : svgInfoBean.name,
                    "type", "解锁图片");
            // Sets the picture's stored state to 1 before the listener is called, so the next
            // screen reads the changed record.
            SvgInfoHelper.getInstance().changeState(mImageCode, 1);
            //上报Adjust
            reportAdjust();

            if (mVideoDialogListener != null) {
                int[] info = ViewUtil.INSTANCE.getViewInfo(mIvPre);
                mVideoDialogListener.onSubVideo(mFrom, mImageCode, mSvgPath, mPlayCode, mListPosition, info, mDrawableListener);
            }
        }
    }

    /**
     * 上报Adjust
     */
    private void reportAdjust() {
        // The event set depends on where the dialog was opened from. "home" and "work" share one
        // set and "theme" has its own, while any other mFrom value, including null, sends nothing.
        if ("home".equals(mFrom) || "work".equals(mFrom)) {
            StatisticalUtils.uMengEvent(mContext, "AD_Unlock_Pic");
            StatisticalUtils.adjustEvent("slmb9l");
            StatisticalUtils.adjustEvent("pxabqs");
        } else if ("theme".equals(mFrom)) {
            StatisticalUtils.uMengEvent(mContext, "AD_Unlock_Pic_Topic");
            StatisticalUtils.adjustEvent("6xvgdx");
            StatisticalUtils.adjustEvent("pxabqs");
        }
    }

    private void setData(String imageCode, String imageUrl, String svgPath, String playCode, String from, int listPosition, @Nullable int[] imagePositionArray, @NotNull OnDrawableStateListener listener) {
        mListPosition = listPosition;
        mImageLocation = imagePositionArray;
        mDrawableListener = listener;
        mFrom = from;
        mSvgPath = svgPath;
        mImageCode = imageCode;
        mPlayCode = playCode;
        // The same URL goes into both image views, so the moving copy and the static preview show
        // identical pictures.
        GlideUtil.INSTANCE.load(mContext, imageUrl, mIvPre, 0);
        GlideUtil.INSTANCE.load(mContext, imageUrl, mIvAnim, 0);

        // The lookup runs on a new thread, so svgInfoBean is replaced only when the result is
        // delivered; the buttons hand on mImageCode, and read the bean only for its name.
        new RxJavaCreate<SvgInfoBean>(Schedulers.newThread()) {

            @Override
            public void onNext(SvgInfoBean svgInfoBean) {
                super.onNext(svgInfoBean);
                VideoDialog.this.svgInfoBean = svgInfoBean;
            }

            @Override
            public void subscribe(ObservableEmitter<SvgInfoBean> e) throws JSONException {
                super.subscribe(e);
                e.onNext(SvgInfoHelper.getInstance().getImageByCode(imageCode));
                e.onComplete();
            }
        };
    }

    /**
     * A true argument plays the enter animation and a false one plays the exit. The exit always
     * ends in dismissDialog, either when its animation ends or at once when there is no position
     * to animate back to.
     */
    private void showAnimation(boolean isShow) {
        // A show request is dropped while a move is still running. A hide request cuts the running
        // move short first, so show and hide never overlap.
        if (mIvAnim.getAnimation() != null && !mIvAnim.getAnimation().hasEnded()) {
            if (isShow) {
                return;
            }
            mIvAnim.clearAnimation();
            if (!isShowing()) {
                return;
            }
        }
        if (mImageLocation != null) {
            Animation animation = ViewAnimationUtils.INSTANCE.getViewMoveAnimation(isShow, mImageLocation, mIvAnim, mIvPre);
            // The move takes 380 ms, while the fade of the background below takes half as long at
            // 190 ms.
            animation.setDuration(380);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new AnimatorListenerImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    if (isShow) {
                        mIvPre.setVisibility(View.VISIBLE);
                        mIvAnim.setVisibility(View.INVISIBLE);
                    } else {
                        dismissDialog();
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    // During the move only the flying copy is visible. On show it is swapped back
                    // for the static preview when the move ends, and the list is told to hide its
                    // own drawable as the move starts.
                    mIvPre.setVisibility(View.INVISIBLE);
                    mIvAnim.setVisibility(View.VISIBLE);
                    if (isShow) {
                        mDrawableListener.onShowDrawable(mListPosition);
                    }
                }
            });
            mIvAnim.startAnimation(animation);

            Animation index = new AlphaAnimation(isShow ? 0f : 1f, isShow ? 1f : 0f);
            index.setDuration(190);
            // Filling before and after holds the background at its start alpha until the animation
            // runs and at its end alpha afterwards, so it does not flash back to full opacity when
            // closing.
            index.setFillBefore(true);
            index.setFillAfter(true);
            // setAnimation does not start at once; the fade starts when the view is next drawn.
            findViewById(R.id.ll_index).setAnimation(index);
        } else {
            if (isShow) {
                mIvAnim.setVisibility(View.INVISIBLE);
                mIvPre.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_index).setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim));
                findViewById(R.id.ll_windows_index).setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim));
            } else {
                dismissDialog();
            }
        }
    }

    public void showPlayGame(String imageCode, String imageUrl, String svgPath, String playCode, String from, int listPosition, @Nullable int[] imagePositionArray, @NotNull OnDrawableStateListener listener) {
        btContinue.setVisibility(View.GONE);
        btContinueAd.setVisibility(View.GONE);
        btContinuePlay.setVisibility(View.VISIBLE);
        setData(imageCode, imageUrl, svgPath, playCode, from, listPosition, imagePositionArray, listener);
        show();
    }

    public void show(String imageCode, String imageUrl, String svgPath, String playCode, String from, int listPosition, @Nullable int[] imagePositionArray, @NotNull OnDrawableStateListener listener) {
        btContinue.setVisibility(View.VISIBLE);
        btContinueAd.setVisibility(View.VISIBLE);
        btContinuePlay.setVisibility(View.GONE);
        setData(imageCode, imageUrl, svgPath, playCode, from, listPosition, imagePositionArray, listener);
        //添加广告监听
        AdUtils.INSTANCE.addLoadSuccessListener(this);
        //初始按钮
        changeBtmState();
        show();
    }

    @Override
    public void show() {
        // Both images and the background stay hidden until after layout. The posted block runs
        // once the views have sizes, which the move animation and the width check in dismiss
        // depend on.
        mIvPre.setVisibility(View.INVISIBLE);
        mIvAnim.setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_index).setVisibility(View.INVISIBLE);
        super.show();
        mIvPre.post(() -> {
            findViewById(R.id.ll_index).setVisibility(View.VISIBLE);
            showAnimation(true);
        });
    }

    /**
     * 重写dismiss，用于清除动态刷新的监听
     */
    @Override
    public void dismiss() {
        // The ad listener is removed on every close path, including the ones that skip the
        // animation.
        AdUtils.INSTANCE.removeLoadSuccessListener(this);
        // A zero width means the views were never laid out, so there is nothing to animate back
        // and the dialog closes at once.
        if (mIvAnim.getWidth() == 0 || mIvPre.getWidth() == 0) {
            dismissDialog();
            return;
        }
        showAnimation(false);
    }

    private void dismissDialog() {
        // Needs the listener stored by setData; the list is told to show its drawable again before
        // the window itself is removed.
        mDrawableListener.onDismissDrawable(mListPosition);
        super.dismiss();
    }

    @Override
    public void onAdLoadSuccess(@androidx.annotation.Nullable Ad ad) {
        if (isShowing()) {
            if (SdkxKt.getAds().hasAd(AdType.VIDEO)) {
                // The check is repeated here because a load event may be for another ad type; the
                // update is then posted to the handler's thread.
                mHandler.post(() -> changeBtmState());
            }
        }
    }

    private void changeBtmState() {
        // With a video ad ready the button is fully opaque and shows the watch text; otherwise it
        // is drawn at half alpha with a waiting text.
        if (SdkxKt.getAds().hasAd(AdType.VIDEO)) {
            btContinueAd.setAlpha(1);
            mTvVideo.setText(mContext.getString(R.string.dialog_sub_bt_ad));
        } else {
            btContinueAd.setAlpha(0.5f);
            mTvVideo.setText(mContext.getString(R.string.sub_dialog_waite_video));
        }
    }


    /**
     * Both callbacks receive the dialog's stored data plus the preview's view info; onSubVideo
     * follows a rewarded ad and onSubPlayGame follows the play button.
     */
    public interface OnVideoDialogListener {
        void onSubVideo(String from, String code, String svgPath, String playCode, int listPosition, @Nullable int[] imagePositionArray, @NotNull OnDrawableStateListener listener);

        void onSubPlayGame(String from, String code, String svgPath, String playCode, int listPosition, @Nullable int[] imagePositionArray, @NotNull OnDrawableStateListener listener);
    }
}
