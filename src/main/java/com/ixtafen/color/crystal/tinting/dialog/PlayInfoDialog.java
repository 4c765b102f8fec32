/*
 * Shows a saved artwork entry with playback of its recording and hands the chosen action to an
 * OnDialogListener. show(...) stores the entry's keys, list position and optional on-screen image
 * location, loads the preview image, and reads the stored PlayInfoBean to choose between continue
 * and share buttons before opening. When a location is given, opening and closing move the preview
 * between that location and the video view; otherwise the dialog switches at once. The isAnimation
 * flag links the animation code and the click handler: while it is set, clicks and further
 * animation requests are ignored, and dismissDialog clears it at the real dismissal.
 */
package com.ixtafen.color.crystal.tinting.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.base.BaseDialog;
import com.ixtafen.color.crystal.tinting.database.dao.PlayInfoHelper;
import com.ixtafen.color.crystal.tinting.database.obj.PlayInfoBean;
import com.ixtafen.color.crystal.tinting.game.ui.anim.OnDrawableStateListener;
import com.ixtafen.color.crystal.tinting.game.ui.anim.ViewAnimationUtils;
import com.ixtafen.color.crystal.tinting.game.ui.animator.AnimatorListenerImp;
import com.ixtafen.color.crystal.tinting.game.ui.view.GameVideoView;
import com.ixtafen.color.crystal.tinting.game.utils.StatisticalUtils;
import com.ixtafen.color.crystal.tinting.utils.MusicUtil;
import com.zaldelia.utils.GlideUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

/**
 * 图片点击对话框
 */
public class PlayInfoDialog extends BaseDialog {

    private ImageView ivNew;
    private ImageView ivShare;
    private ImageView ivDel;
    private AppCompatTextView tvText;
    private AppCompatImageView ivIcon;
    private GameVideoView mPlayVideoView;
    private AppCompatImageView mIvAnim;

    /**
     * Notified with mListPosition when the opening move starts and again when the dialog really
     * closes. Set by each show(...) call and used without a null check.
     */
    private OnDrawableStateListener mDrawableListener;

    private String mFromPager;
    private String mPlayKey;
    private String mPath;
    private String mSvgKey;
    private int mListPosition = 0;
    /**
     * Screen location of the tapped image. When null, both open and close skip the move animation.
     */
    private int[] mImageLocation;
    /**
     * True when the stored entry's state is 1; this switches the main button between share and
     * continue.
     */
    private boolean isDone = false;
    /**
     * Set while an open or close animation runs. It blocks clicks and re-entrant showAnimation
     * calls until it is cleared.
     */
    private boolean isAnimation = false;

    private OnDialogListener onDialogListener;

    /**
     * Each callback runs right after dismiss() starts the close animation, not after it ends, and
     * receives the state stored by the last show(...).
     */
    public interface OnDialogListener {


        /**
         * Sent by the main button or the video view when the entry is not done.
         */
        void onNext(String fromPager, String svgKey, String rootPath, String playKey, int listPosition, @Nullable int[] imageLocation, @NotNull OnDrawableStateListener drawableListener);

        /**
         * Sent by the new button, which is visible only for done entries.
         */
        void onNew(String fromPager, String svgKey, String rootPath, String playKey, int listPosition, @Nullable int[] imageLocation, @NotNull OnDrawableStateListener drawableListener);

        /**
         * Sent by the main button of a done entry, or by the share button shown for unfinished
         * ones.
         */
        void onShare(String playKey, int listPosition, @Nullable int[] imageLocation, @NotNull OnDrawableStateListener drawableListener);

        /**
         * Sent by the delete button, which is shown only when fromPager is "work".
         */
        void onDelete(String svgKey, String playKey);
    }

    private void clearIvAnimation() {
        // Clears the preview's animation, and both containers', only while the preview animation
        // is still running. Finished animations are left as they are.
        if (mIvAnim.getAnimation() != null && !mIvAnim.getAnimation().hasEnded()) {
            mIvAnim.clearAnimation();
            findViewById(R.id.ll_index).clearAnimation();
            findViewById(R.id.ll_windows_index).clearAnimation();
        }
    }

    /**
     * The real dismissal: it stops playback, reports mListPosition to the drawable listener and
     * clears isAnimation so the next show can animate. It calls super.dismiss() to bypass the
     * animated override.
     */
    private void dismissDialog() {
        mPlayVideoView.stop();
        mDrawableListener.onDismissDrawable(mListPosition);
        isAnimation = false;
        super.dismiss();
    }

    /**
     * Recycling
     */
    public void destroy() {
        // Dismissal only stops playback; releasing the video view is left to this call.
        mPlayVideoView.destroy();
    }

    public PlayInfoDialog(@NonNull Context context, OnDialogListener dialogListener) {
        super(context, R.layout.dialog_play_info);
        // Clicks call this listener without a null check.
        onDialogListener = dialogListener;
    }

    @Override
    public void dismiss() {
        // A zero width means the preview or video view has not been laid out yet, for example when
        // dismiss runs before the posted open. The dialog then closes without the reverse
        // animation.
        if (mIvAnim.getWidth() == 0 || mPlayVideoView.getWidth() == 0) {
            dismissDialog();
            return;
        }
        showAnimation(false);
    }

    @Override
    protected void onFindView() {
        super.onFindView();
        mPlayVideoView = findViewById(R.id.gamePlayView);
        ivIcon = findViewById(R.id.iv_icon);
        tvText = findViewById(R.id.tv_text);
        ivNew = findViewById(R.id.iv_new);
        ivShare = findViewById(R.id.iv_share);
        ivDel = findViewById(R.id.iv_del);
        mIvAnim = findViewById(R.id.iv_anim);
    }

    @Override
    protected void onInitListener() {
        super.onInitListener();
        // ll_windows_index is registered but matches no branch in the click handler, so taps on
        // the window do nothing.
        addClickListener(R.id.bt_continue, R.id.bt_cancel, R.id.gamePlayView,
                R.id.iv_new, R.id.iv_share, R.id.iv_del, R.id.ll_index, R.id.ll_windows_index);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        View ivWindow = findViewById(R.id.ll_windows_index);
        // Same sizing as the other dialogs: two thirds of the width on tablets and six sevenths on
        // phones, e.g. 1080 * 6 / 7 = 925 pixels.
        int width = (ScreenUtils.isPad() ? (ScreenUtils.getScreenWidth() * 2 / 3) : ScreenUtils.getScreenWidth() * 6 / 7);
        ViewGroup.LayoutParams ivLayoutParams = ivWindow.getLayoutParams();
        ivLayoutParams.width = width;
        ivWindow.setLayoutParams(ivLayoutParams);
    }

    @Override
    protected void onUnDoubleClickView(View v) {
        super.onUnDoubleClickView(v);
        // Every click is dropped while an animation runs, so a second tap cannot fire a second
        // callback.
        if (isAnimation) {
            return;
        }
        int id = v.getId();
        // The main button and the video view share one action: share when the entry is done,
        // continue otherwise.
        if (id == R.id.bt_continue || id == R.id.gamePlayView) {
            MusicUtil.INSTANCE.playOpen();
            dismiss();
            if (isDone) {
                onDialogListener.onShare(mPlayKey, mListPosition, mImageLocation, mDrawableListener);
            } else {
                onDialogListener.onNext(mFromPager, mSvgKey, mPath, mPlayKey, mListPosition, mImageLocation, mDrawableListener);
            }
        } else if (id == R.id.bt_cancel || id == R.id.ll_index) {
            MusicUtil.INSTANCE.playClose();
            dismiss();
        } else if (id == R.id.iv_new) {
            MusicUtil.INSTANCE.playOpen();
            dismiss();
            onDialogListener.onNew(mFromPager, mSvgKey, mPath, mPlayKey, mListPosition, mImageLocation, mDrawableListener);
        } else if (id == R.id.iv_share) {
            MusicUtil.INSTANCE.playOpen();
            dismiss();
            onDialogListener.onShare(mPlayKey, mListPosition, mImageLocation, mDrawableListener);
            StatisticalUtils.uMengEvent(mContext, "dialog_share");
        } else if (id == R.id.iv_del) {
            MusicUtil.INSTANCE.playOpen();
            dismiss();
            onDialogListener.onDelete(mSvgKey, mPlayKey);
        }
    }

    /**
     * Displays the dialog for the given entry; the buttons shown depend on its stored state
     *
     * @param playKey: Profile key
     */
    public void show(@NonNull String fromPager, String svgKey, String rootPath, String playKey, @NotNull String imageUrl, int listPosition, @Nullable int[] imageLocation, @NotNull OnDrawableStateListener drawableListener) {
        // These fields are stored before readData() and show() because both read mPlayKey,
        // mImageLocation and the listener.
        mListPosition = listPosition;
        mImageLocation = imageLocation;
        mDrawableListener = drawableListener;
        mFromPager = fromPager;
        mPlayKey = playKey;
        mPath = rootPath;
        mSvgKey = svgKey;
        // Reset so that a missing bean leaves the continue layout rather than the previous entry's
        // state.
        isDone = false;

        // The preview fills mIvAnim, the view that travels between the list location and the video
        // area.
        GlideUtil.INSTANCE.load(mContext, imageUrl, mIvAnim, 0f);
        readData();
        show();
    }

    private void readData() {
        // Parsing stays intercepted until the open animation ends (or the show branch without an
        // image location runs), where it is switched off and playback starts.
        mPlayVideoView.setInterceptionParser(true);
        new RxJavaCreate<PlayInfoBean>() {
            @Override
            public void subscribe(ObservableEmitter<PlayInfoBean> emitter) throws JSONException {
                super.subscribe(emitter);
                emitter.onNext(PlayInfoHelper.getInstance().getGameConfigByCode(mPlayKey));
                emitter.onComplete();
            }

            @Override
            public void onNext(PlayInfoBean gameConfigDataBean) {
                super.onNext(gameConfigDataBean);
                // Without a bean the video config stays unset and isDone stays false, but the
                // buttons are still set below.
                if (gameConfigDataBean != null) {
                    mPlayVideoView.setVideoConfig(gameConfigDataBean.code);
                    isDone = gameConfigDataBean.state == 1;
                }
                setButtonType();
            }
        };
    }

    private void setButtonType() {
        // Done entries show the new button and a share-style main button. Other entries show the
        // share button and a continue-style main button.
        ivDel.setVisibility("work".equals(mFromPager) ? View.VISIBLE : View.GONE);
        ivNew.setVisibility(isDone ? View.VISIBLE : View.GONE);
        ivIcon.setImageResource(isDone ? R.drawable.share_white : R.drawable.continue_white);
        tvText.setText(isDone ? R.string.app_share_big : R.string.app_continue_big);
        ivShare.setVisibility(!isDone ? View.VISIBLE : View.GONE);
    }

    @Override
    public void show() {
        // Both the video and the preview start hidden; showAnimation makes the right one visible.
        mPlayVideoView.setVisibility(View.INVISIBLE);
        mIvAnim.setVisibility(View.INVISIBLE);
        super.show();
        findViewById(R.id.ll_index).setVisibility(View.INVISIBLE);
        // Posting defers the open to a later turn of the UI queue, after super.show() has attached
        // the views. ll_index stays invisible until then.
        ivIcon.post(() -> {
            findViewById(R.id.ll_index).setVisibility(View.VISIBLE);
            showAnimation(true);
        });
    }

    /**
     * anim
     */
    private void showAnimation(boolean isShow) {

        // A request made during a running animation is dropped. For example, dismiss() during the
        // 380 ms open returns here and the dialog stays open.
        if (isAnimation) {
            return;
        }

        clearIvAnimation();

        isAnimation = true;

        if (mImageLocation != null) {
            final Animation moveAnimation = ViewAnimationUtils.INSTANCE.getViewMoveAnimation(isShow, mImageLocation, mIvAnim, mPlayVideoView);
            moveAnimation.setDuration(380);
            moveAnimation.setInterpolator(new DecelerateInterpolator());
            moveAnimation.setAnimationListener(new AnimatorListenerImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    // On open, the video takes over at the end of the move: it is shown, parsing
                    // is released and playback starts. The preview then fades out over 100 ms
                    // before isAnimation clears.
                    if (isShow) {
                        mPlayVideoView.setVisibility(View.VISIBLE);
                        mPlayVideoView.setInterceptionParser(false);
                        mPlayVideoView.play(true);
                        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim);
                        anim.setDuration(100L);
                        anim.setFillAfter(false);
                        anim.setAnimationListener(new AnimatorListenerImp() {

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                super.onAnimationEnd(animation);
                                isAnimation = false;
                                mIvAnim.setVisibility(View.GONE);
                            }
                        });
                        mIvAnim.startAnimation(anim);
                    } else {
                        // On close, the real dismissal waits for the move to end, and isAnimation
                        // stays set until then.
                        dismissDialog();
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    // The video is hidden for the whole move in both directions, so only the
                    // moving preview is seen.
                    mPlayVideoView.setVisibility(View.INVISIBLE);
                    mIvAnim.setVisibility(View.VISIBLE);
                    if (isShow) {
                        // onShowDrawable is sent only on open; the matching onDismissDrawable
                        // comes from dismissDialog.
                        mDrawableListener.onShowDrawable(mListPosition);
                    }
                }
            });
            mIvAnim.startAnimation(moveAnimation);
            // The content fades in step with the move. fillBefore and fillAfter hold the start and
            // end alpha, so on close ll_index stays transparent until dismissal.
            AlphaAnimation anim = new AlphaAnimation(isShow ? 0f : 1f, isShow ? 1f : 0f);
            anim.setDuration(380);
            anim.setFillBefore(true);
            anim.setFillAfter(true);
            findViewById(R.id.ll_index).setAnimation(anim);
        } else {
            if (isShow) {
                mIvAnim.setVisibility(View.INVISIBLE);
                mPlayVideoView.setVisibility(View.VISIBLE);
                mPlayVideoView.setInterceptionParser(false);
                mPlayVideoView.play(true);
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim);
                findViewById(R.id.ll_index).setAnimation(animation);
                findViewById(R.id.ll_windows_index).setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim));
                // Cleared at once, so clicks are accepted while the enter animations still play.
                isAnimation = false;
            } else {
                dismissDialog();
            }
        }
    }

}
