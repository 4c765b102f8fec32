/*
 * Shows a short message inside rootView, inflating its layout from a ViewStub on the first show
 * call. Each show cancels any pending fade and hidden state, sets the text, and posts a fade-in 80
 * ms later. When the 160 ms fade-in ends, a fade-out is posted 1800 ms later, and the view is set
 * GONE after that fade finishes. The two runnables are built once and kept in fields so later
 * calls can remove the exact pending instances, which makes a new message restart the cycle
 * instead of stacking timers.
 */
package com.ixtafen.color.crystal.tinting.game.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixtafen.color.crystal.tinting.R;

public class ToastView {

    private Context mContext;
    private View mRootView;
    private View mLayoutView;
    private AppCompatTextView mTvMsg;
    private Runnable mHideRunnable;
    private Runnable mShowRunnable;

    public ToastView(Context context, View rootView) {
        mContext = context;
        mRootView = rootView;
    }

    /**
     * Builds a 160 ms alpha fade. Fill-after keeps the end alpha once it finishes, so a faded-out
     * view stays transparent until show clears the animation.
     */
    private AlphaAnimation getAnimation(float fromAlpha, float toAlpha, Animation.AnimationListener animationListener) {
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        mAlphaAnimation.setDuration(160);
        mAlphaAnimation.setFillAfter(true);
        if (animationListener != null) {
            mAlphaAnimation.setAnimationListener(animationListener);
        }
        return mAlphaAnimation;
    }

    /**
     * Fades from opaque to transparent and sets the view GONE only when the fade ends, so it stops
     * taking layout space afterwards.
     */
    private Runnable getHideRunnable() {
        return () -> mLayoutView.startAnimation(getAnimation(1, 0, new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {

            }

            @Override public void onAnimationEnd(Animation animation) {
                mLayoutView.setVisibility(View.GONE);
            }

            @Override public void onAnimationRepeat(Animation animation) {

            }
        }));
    }

    /**
     * Makes the view visible before fading in, because a GONE view would not show the animation.
     * The hide is scheduled from the end of the fade-in, so the 1800 ms counts from full opacity.
     */
    private Runnable getShowRunnable() {
        return () -> {
            mLayoutView.setVisibility(View.VISIBLE);
            mLayoutView.startAnimation(getAnimation(0, 1, new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {

                }

                @Override public void onAnimationEnd(Animation animation) {
                    // Removing first keeps at most one hide pending, even if a hide from an
                    // earlier cycle is still queued.
                    mLayoutView.removeCallbacks(mHideRunnable);
                    mLayoutView.postDelayed(mHideRunnable, 1800);
                }

                @Override public void onAnimationRepeat(Animation animation) {

                }
            }));
        };
    }

    /**
     * Setting the stub visible inflates it, and the inflated root is then looked up by its own id.
     * The cast requires that root to be an AppCompatTextView.
     */
    private void initView() {
        ViewStub toast = mRootView.findViewById(R.id.vs_toast);
        toast.setVisibility(View.VISIBLE);

        mLayoutView = mRootView.findViewById(R.id.vs_toast_al);
        mTvMsg = (AppCompatTextView) mLayoutView;

        mShowRunnable = getShowRunnable();
        mHideRunnable = getHideRunnable();
    }

    /**
     * Example timeline for one call at time 0: the fade-in starts at 80 ms and reaches full
     * opacity at 240 ms, the fade-out starts at 2040 ms, and the view is GONE at 2200 ms.
     */
    public void show(String msg) {
        // mTvMsg stays null until initView runs, so it marks whether the stub has been inflated
        // yet.
        if (mTvMsg == null) {
            initView();
        }

        // Cancelling both runnables and the running animation, then hiding the view, resets an
        // earlier message mid-cycle so the new text never appears during an old fade.
        mLayoutView.removeCallbacks(mShowRunnable);
        mLayoutView.removeCallbacks(mHideRunnable);
        mLayoutView.clearAnimation();
        mLayoutView.setVisibility(View.GONE);
        mTvMsg.setText(msg);
        mLayoutView.postDelayed(mShowRunnable, 80);
    }
}
