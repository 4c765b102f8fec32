/*
 * Shows one tutorial page: a Lottie animation built from the JSON argument, two tip lines, and a
 * close button that finishes the host activity. Everything comes from the bundle built by
 * getFragmentBundle and is read in initData after initView has found the views. playAnim and
 * pauseAnim open and close timing intervals that are summed into mCountTime. onDestroy then sends
 * a done or not-done statistics event for pages 1 and 2, depending on whether more than five
 * seconds were watched. setAnimationListener takes effect only when it is called before the view
 * is created.
 */
package com.ixtafen.color.crystal.tinting.game.ui.fragment;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.game.utils.StatisticalUtils;
import com.ixtafen.color.crystal.tinting.utils.MusicUtil;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.LottieAnimationUtil;
import com.zaldelia.utils.OnParserSubscriber;

public class CourseFragment extends Fragment {


    /**
     * These keys are private to this class; getFragmentBundle and initData must use the same ones.
     */
    private static final String KEY_PAPER_NUMBER = "1000";
    private static final String KEY_JSON_ANIM = "1001";
    private static final String KEY_BIG_TIP = "1002";
    private static final String KEY_S_TIP = "1003";
    private static final String KEY_PLAY_ANIM = "1004";
    /**
     * Applied to the view in initData; setRepeatCount can override it once the view exists.
     */
    public static final int REPEAT_COUNT = 3;

    private View mRootView;

    private LottieAnimationView mAnimView;
    private AppCompatTextView mTvBigTip;
    private AppCompatTextView mTvSTip;
    private AppCompatImageView mIvClose;

    private Context mContext;
    private Animator.AnimatorListener mListener;
    private boolean isPlay = false;
    /**
     * Watched milliseconds summed over closed intervals; mOnceTime holds the start of the open
     * interval, or 0 when none is open.
     */
    private long mCountTime = 0;
    private long mOnceTime = 0;
    private int paperNumber = 0;
    /**
     * The comparison is strict, so exactly 5000 ms counts as not done.
     */
    public static final long WATCH_DONE = 5 * 1000;//超过5秒算完成

    public static Bundle getFragmentBundle(int paperNumber,String json, String bigTip, String sTip, boolean playAnim) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PAPER_NUMBER, paperNumber);
        bundle.putString(KEY_JSON_ANIM, json);
        bundle.putString(KEY_BIG_TIP, bigTip);
        bundle.putString(KEY_S_TIP, sTip);
        bundle.putBoolean(KEY_PLAY_ANIM, playAnim);
        return bundle;
    }

    public static CourseFragment getNewFragment(int paperNumber,String json, String bigTip, String sTip, boolean playAnim) {

        CourseFragment fragment = new CourseFragment();
        fragment.setArguments(getFragmentBundle(paperNumber,json, bigTip, sTip, playAnim));
        return fragment;
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            paperNumber = bundle.getInt(KEY_PAPER_NUMBER);
            mTvBigTip.setText(bundle.getString(KEY_BIG_TIP));
            mTvSTip.setText(bundle.getString(KEY_S_TIP));
            String json = bundle.getString(KEY_JSON_ANIM);
            // The composition may arrive after initData returns, so a playAnim issued meanwhile
            // only sets isPlay and starts timing, and this callback then starts the animation.
            LottieAnimationUtil.parserJsonAnim(mContext, json, LottieAnimationUtil.CacheStrategy.Weak, new OnParserSubscriber() {
                protected void onCompositionReady(LottieComposition composition) {
                    mAnimView.setComposition(composition);
                    //动画就绪后，若UI现在可见，继续执行动画播放
                    if(isPlay){
                        playAnim();
                    }
                }

                @Override
                protected void onParserSuccess(Object composition) {
                    onCompositionReady((LottieComposition) composition);
                }

                @Override
                protected void onParserFail(Throwable ex) {
                    // A failed parse is only logged; the animation view stays empty and the close
                    // button still works.
                    LogUtils.err(Throwable.class.getSimpleName(), ex.getMessage());

                }
            });
            mAnimView.setRepeatCount(REPEAT_COUNT);
            if(mListener != null){
                mAnimView.addAnimatorListener(mListener);
            }

            // Autoplay defaults to false when the key is missing.
            if(bundle.getBoolean(KEY_PLAY_ANIM,false)){
                playAnim();
            }
        }

        mIvClose.setOnClickListener(view -> {
            MusicUtil.INSTANCE.playClose();
            if(getActivity() != null){
                getActivity().finish();
            }
        });
    }

    private void initView(Context context) {
        mContext = context;
        mAnimView = mRootView.findViewById(R.id.lottie_av);
        mIvClose = mRootView.findViewById(R.id.iv_close);
        mTvBigTip = mRootView.findViewById(R.id.tv_big_tip);
        mTvSTip = mRootView.findViewById(R.id.tv_s_tip);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_course, container, false);
        initView(getContext());
        initData();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Adds the interval from the latest playAnim to destroy. pauseAnim closes an open
        // interval.
        if(mOnceTime != 0){
            // Example: play at 0, pause at 3000, play at 10000 and destroy at 13000 give 3000 +
            // 3000 = 6000 ms, which is over the limit, so the done event is sent.
            mCountTime += (System.currentTimeMillis() - mOnceTime);
        }
        if(paperNumber == 1){
            StatisticalUtils.uMengEvent(mContext,mCountTime > WATCH_DONE ? "first_course_done":"first_course_un_done");
        }else if(paperNumber == 2){
            StatisticalUtils.uMengEvent(mContext,mCountTime > WATCH_DONE ? "second_course_done":"second_course_un_done");
        }
    }

    /**
     * Closes the open interval and clears isPlay, so a composition that arrives later will not
     * start playing.
     */
    public void pauseAnim(){
        isPlay = false;
        if(mOnceTime != 0){
            mCountTime += (System.currentTimeMillis() - mOnceTime);
            mOnceTime = 0;
        }
        if(mAnimView != null){
            mAnimView.pauseAnimation();
        }
    }

    public void playAnim(){
        // When playAnim is called with an interval already open, the elapsed time is banked and
        // the interval restarts. Repeated calls, such as the one from the composition callback,
        // therefore neither lose time nor count it twice.
        if(mOnceTime != 0){
            mCountTime += (System.currentTimeMillis() - mOnceTime);
        }
        mOnceTime = System.currentTimeMillis();
        isPlay = true;
        if(mAnimView != null){
            mAnimView.playAnimation();
        }
    }

    public void setAnimationListener(Animator.AnimatorListener listener){
        this.mListener = listener;
    }

    /**
     * Does nothing before onCreateView, because the view is still null then.
     */
    public void setRepeatCount(int count){
        if(mAnimView != null){
            mAnimView.setRepeatCount(count);
        }
    }

}
