/*
 * Shows a confirmation dialog whose window width is a fraction of the screen width, then plays the
 * Lottie animation parsed from the asset anim/vip.json. The dialog dismisses itself when that
 * animation ends. show() reveals the content after layout with the same fade and scale enter
 * animations as the share dialog.
 */
package com.ixtafen.color.crystal.tinting.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.base.BaseDialog;
import com.zaldelia.utils.LottieAnimationUtil;
import com.zaldelia.utils.OnParserSubscriber;
import com.zaldelia.utils.ScreenUtils;

public class SubOkDialog extends BaseDialog {
    public SubOkDialog(@NonNull Context context) {
        super(context, R.layout.dialog_sub_ok_layout);
    }

    @Override
    public void onInitView() {
        View windowsLayout = findViewById(R.id.ll_windows_index);
        int width;
        // Integer arithmetic truncates; for example, a 1080 px phone gives 1080 * 6 / 7 = 925, and
        // a 1536 px tablet gives 1536 * 2 / 3 = 1024.
        if (ScreenUtils.isPad()) {
            width = ScreenUtils.getScreenWidth() * 2 / 3;
        } else {
            width = ScreenUtils.getScreenWidth() * 6 / 7;

        }
        ViewGroup.LayoutParams windowsLayoutParams = windowsLayout.getLayoutParams();
        windowsLayoutParams.width = width;
        windowsLayout.setLayoutParams(windowsLayoutParams);

        LottieAnimationView lottieGuide = findViewById(R.id.lottieView);
        // Registered before parsing starts, so the end of the first playback closes the dialog.
        lottieGuide.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dismiss();
            }
        });
        // If parsing fails, nothing plays and the end listener never fires, so the dialog must
        // then be closed some other way.
        LottieAnimationUtil.parserJsonAnim(getContext(), "anim/vip.json", LottieAnimationUtil.CacheStrategy.Weak, new OnParserSubscriber() {
            @Override
            protected void onParserSuccess(Object result) {
                playComposition((LottieComposition) result);
            }

            @Override
            protected void onParserFail(Throwable e) {

            }

            protected void playComposition(LottieComposition composition) {
                lottieGuide.setComposition(composition);
                lottieGuide.playAnimation();
            }

        });
    }


    @Override
    public void show() {
        super.show();
        View view = findViewById(R.id.ll_index);
        view.setVisibility(View.INVISIBLE);
        // The deferred runnable starts the enter animations only after the view has been laid out.
        view.post(() -> {
            view.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bg).startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim));
            findViewById(R.id.ll_windows_index).startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim));
        });
    }
}
