/*
 * Runs the polygon puzzle screen, with the board in GamePolyView, loose fragments in a horizontal
 * RecyclerView at the bottom, and the dragged fragment drawn by MovePolyView. dispatchTouchEvent
 * routes every gesture itself. A vertical drag or a long press in the list, or a tap on a loose
 * board fragment, calls itemMove and sets isMoveItem. Later moves insert, swap or remove list
 * entries as the finger crosses the list's top edge, and the up event either animates the fragment
 * back into a slot or drops it on the board. DrawPolyPresenter owns the fragment list, the clue
 * count and the game codes, and calls back through the DrawPolyIView methods to refresh the
 * adapter. Game data is saved on pause, back, share and rotation, and it is loaded once the decor
 * view first lays out with a board of non-zero size.
 */
package com.ixtafen.color.crystal.tinting.game.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.activity.ShareActivity;
import com.ixtafen.color.crystal.tinting.base.activity.EWBaseActivity;
import com.ixtafen.color.crystal.tinting.config.Config;
import com.ixtafen.color.crystal.tinting.game.ui.adapter.FragmentPolyAdapter;
import com.ixtafen.color.crystal.tinting.game.ui.iView.DrawPolyIView;
import com.ixtafen.color.crystal.tinting.game.ui.presenter.DrawPolyPresenter;
import com.ixtafen.color.crystal.tinting.game.ui.view.GamePolyView;
import com.ixtafen.color.crystal.tinting.game.ui.view.MovePolyView;
import com.ixtafen.color.crystal.tinting.game.ui.view.PathProgressBar;
import com.ixtafen.color.crystal.tinting.game.ui.view.ToastView;
import com.ixtafen.color.crystal.tinting.game.utils.SpaceDecoration;
import com.ixtafen.color.crystal.tinting.game.utils.StatisticalUtils;
import com.ixtafen.color.crystal.tinting.listener.OnSubSuccessListener;
import com.ixtafen.color.crystal.tinting.presenter.MainPresenter;
import com.ixtafen.color.crystal.tinting.utils.ADLoadSuccessListener;
import com.ixtafen.color.crystal.tinting.utils.AdUtils;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.ixtafen.color.crystal.tinting.utils.MusicUtil;
import com.ixtafen.color.crystal.tinting.utils.VibratorUtil;
import com.ixtafen.sdkx.Ad;
import com.ixtafen.sdkx.AdResult;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.sdkx.SdkxKt;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.utils.AssertUtil;
import com.zaldelia.utils.EventUtils;
import com.zaldelia.utils.LangUtils;
import com.zaldelia.utils.LottieAnimationUtil;
import com.zaldelia.utils.OnParserSubscriber;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.WindowUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * 绘制的游戏页Activity
 */
public class DrawPolyActivity extends EWBaseActivity implements
        GamePolyView.OnCompletePolyListener,
        DrawPolyIView,
        OnSubSuccessListener,
        View.OnClickListener,
        MovePolyView.OnMovePolyListener,
        ADLoadSuccessListener {

    //region 自定义属性
    /**
     * 请求分享作品图片
     */
    public static final int ACTIVITY_REQUEST_CODE_SHARE = 10001;
    /**
     * 分享返回后显示广告
     */
    public static final int ACTIVITY_REQUEST_CODE_SHARE_AD = 10002;
    /**
     * Keys shared by the launch Intent extras and the saved-state Bundle. startActivity and
     * onSaveInstanceState write them, and the first decor layout and onRestoreInstanceState read
     * them back.
     */
    private final static String ACTIVITY_CODE_FILE_PATH_KEY = "1002";
    private final static String ACTIVITY_CODE_PLAY_KEY = "1005";
    private final static String ACTIVITY_CODE_IMAGE_KEY = "1006";
    private final static String ACTIVITY_CODE_NEW_KEY = "1007";

    //长按后执行移动item的间隔时间
    final static long LONG_PRESS_DISTANCE_TIME = 450;
    //减少透明度的时间
    final static long REFRESH_REMOVE_TIME = 160;


    //移动的item
    private boolean isMoveItem = false;
    //退出时不在onPause中保存数据
    private boolean isDontSaveOnPause = false;
    /**
     * Created in onInitData before the adapter, because the adapter is built on the presenter's
     * points list.
     */
    private DrawPolyPresenter mPresenter;
    //底部多边形列表
    private RecyclerView mRView;
    //游戏视图
    private GamePolyView mGameView;
    private FragmentPolyAdapter mAdapter;
    private Handler mHandler;
    //横向的列表的管理对象
    private LinearLayoutManager mLLManager;
    /**
     * Coordinates of the latest ACTION_DOWN. The long-press runnable reads them, and so do the
     * checks that decide whether the current gesture began inside the list.
     */
    private float mDownX, mDownY;
    /**
     * Width of one list item plus the decoration spacing. It stays zero until
     * readAdapterItemViewValue measures a laid-out child, and getChildLayoutPosition falls back on
     * hit-testing while it is zero.
     */
    private float mItemWidth = 0;
    /**
     * Size of the FragmentPolyView inside an item. A fragment's path bounds are fitted into this
     * box when computing its on-screen centre and its scale.
     */
    private float mItemFpvWidth = 0, mItemFpvHeight = 0;
    private PathProgressBar mPathProgressBar;
    /**
     * 长按不抬手后移动的回调
     */
    private Runnable mLongPressRunnable;
    /**
     * Inflated bodies of the top progress banner and the clue-gift banner. Each is null until its
     * ViewStub is first inflated, and showing one hides the other.
     */
    private View mVSTopProgress;
    private View mSVTopPresent;
    private LottieAnimationView mLAVRecycler;
    /**
     * Idle and selected compositions for the recycle button. Both are null until parserJsonAnim's
     * asynchronous load succeeds, and startRecyclerPointAnimation skips playback while either one
     * is missing.
     */
    private LottieComposition mNormalLC, mSelectedLC;
    private AppCompatTextView mTvClueNum;
    private ImageView mIvBack;
    private LottieAnimationView mLavShare;
    private CheckBox mCBScreen, mCBClue, mCBDisplayNum;

    //是否新游戏
    private boolean isNewGame = false;
    //列表项间距
    private SpaceDecoration mSpaceDecoration;
    //移动的多边形
    private MovePolyView mMoveLPV;
    //分发触摸事件至gameView中，直到event为up为止
    private boolean isCompletePolyViewEvent = false;
    //自定吐司
    private ToastView mToastView;
    //打开应用页面的方向
    private int mScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
    //缩小按钮
    private ImageView mIvShrink;
    //缩放引导
    private View mVSMiniCourse;
    //作弊按钮
    private ImageView mIvCheating;
    /**
     * Banner ad container. When no fragment is being dragged, touches inside it take the normal
     * dispatch before any game routing.
     */
    private LinearLayout mLlBanner;
    //是否显示插屏广告
    private boolean isShowAd = true;
    //endregion

    //region 实现方法

    /**
     * 获取项的中心点X坐标
     */
    private float getItemGCenterX(int position) {
        // The right edge of item i in list content is (i+1)*mItemWidth. Subtracting the scroll
        // offset gives its place in the list. Moving left by (mItemFpvWidth - centre x) lands on
        // the fragment centre inside the item's poly view. One extra spacing is subtracted once
        // the list has scrolled past more than one item. For example, with mItemWidth 100,
        // position 2, no scroll, thumbnail width 80 and centre x 40, the result is list x + 300 -
        // 40 = list x + 260.
        float[] centerPoint = getItemGCenterPoint(position);
        return mRView.getX() + (position + 1) * mItemWidth - mRView.computeHorizontalScrollOffset() - (mItemFpvWidth - centerPoint[0]) - (mRView.computeHorizontalScrollOffset() > mItemWidth ? mSpaceDecoration.getSpace() : 0);
    }

    /**
     * 获取项的中心点Y坐标
     */
    private float getItemGCenterY(int position) {
        // The vertical centre is the list's window y plus the decoration space above the item plus
        // the mapped fragment centre y. Scrolling does not affect it because the list is
        // horizontal.
        float[] centerPoint = getItemGCenterPoint(position);
        int[] pos = new int[2];
        mRView.getLocationInWindow(pos);
        return pos[1] + mSpaceDecoration.getSpace() + centerPoint[1];
    }

    /**
     * 根据屏幕x坐标获得项的匹配位置
     */
    private int getChildLayoutPosition(float x) {
        // Measures the item size lazily from the child at the first completely visible index.
        // readAdapterItemViewValue ignores a null view, so mItemWidth can stay zero here.
        if (mItemWidth == 0) {
            View v = mRView.getChildAt(mLLManager.findFirstCompletelyVisibleItemPosition());
            readAdapterItemViewValue(v);
        }

        if (mItemWidth > 0) {
            // Turns the screen x into a fractional item index by adding the scroll offset. With
            // mItemWidth 100, x 250 and scroll 50, the index is exactly 3.0. A whole number is a
            // boundary and belongs to the item on its left, so 3 becomes 2. A value of 2.5
            // truncates to 2. The result is clamped to the last index, which gives -1 when the
            // list is empty.
            float offsetPosition = (x + mRView.computeHorizontalScrollOffset()) / mItemWidth;
            if (offsetPosition == 0) {
                return 0;
            } else {
                int position = (int) offsetPosition;
                if (position * 1f == offsetPosition) {
                    position -= 1;
                }
                return position > mAdapter.getItemCount() - 1 ? mAdapter.getItemCount() - 1 : position;
            }
        } else {
            // Fallback used when no width has been measured: it hit-tests at the list's vertical
            // middle. On a hit it also measures the item so that later calls take the arithmetic
            // path; otherwise it returns -1.
            View view = mRView.findChildViewUnder(x, mRView.getHeight() / 2f);
            if (view != null) {
                readAdapterItemViewValue(view);
                return mLLManager.getPosition(view);
            }
            return -1;
        }
    }

    @Override
    public int getLayoutId() {
        // Also configures the window and records the starting orientation, which
        // onSaveInstanceState compares against to detect a rotation. On the very first game it
        // clears the flag and suppresses the interstitial that onResume would show.
        WindowUtil.INSTANCE.fixWindow(getWindow(), 0, true, false, false);
        mScreenOrientation = getResources().getConfiguration().orientation;
        if ((Boolean) GameConfigUtil.IS_FIRST_GAME.value()) {
            GameConfigUtil.IS_FIRST_GAME.value(false);
            isShowAd = false;
        }
        return R.layout.activity_draw_poly;
    }

    /**
     * Refreshes the number overlay only for items within four positions of the visible range, with
     * itemCount as an exclusive cap. For example, with items 5 to 9 visible and 12 items, the loop
     * covers 1 to 11. An empty list gives -1 - 4 = -5, which is clamped to 0.
     */
    public void notifyDisplayNumberSetChanged(int itemCount) {
        int firstIndex = mLLManager.findFirstVisibleItemPosition() - 4;
        firstIndex = firstIndex < 0 ? 0 : firstIndex;
        int lastIndex = mLLManager.findLastVisibleItemPosition() + 4;
        lastIndex = lastIndex > itemCount ? itemCount : lastIndex;
        for (int num = firstIndex; num < lastIndex; num++) {
            mAdapter.notifyChangeNumber(mRView, num);
        }
    }

    /**
     * 当list数据发生改变后，调用刷新recyclerView缓存的ViewHolder数据
     *
     * @param isRefreshRecycler 是否刷新recycler分配回收池的数据
     */
    public void notifyDataSetChanged(int itemCount, boolean isRefreshRecycler) {
        // Uses the same window of four items beyond each visible edge as
        // notifyDisplayNumberSetChanged, but rebinds whole view holders. isRefreshRecycler is
        // passed through to the adapter.
        int firstIndex = mLLManager.findFirstVisibleItemPosition() - 4;
        firstIndex = firstIndex < 0 ? 0 : firstIndex;
        int lastIndex = mLLManager.findLastVisibleItemPosition() + 4;
        lastIndex = lastIndex > itemCount ? itemCount : lastIndex;
        for (int num = firstIndex; num < lastIndex; num++) {
            mAdapter.notifyChangeViewHolder(mRView, num, isRefreshRecycler);
        }
    }

    /***
     * 获取gameView的点在屏幕中的中心点位置 index：SVG的index
     * 用于定位隐藏recyclerView时替换item的动画位置
     */
    private float[] getItemGCenterPoint(int index) {

        // Rebuilds the fit used for the item thumbnail. It moves the path's bounds centre to the
        // item centre, then scales uniformly by the smaller ratio around that centre so the whole
        // path fits, and maps the fragment's centre point through the result. For example, bounds
        // 200x100 centred at (300,150) in an 80x80 item give a scale of min(0.4, 0.8) = 0.4, and
        // the point (300,150) maps to (40,40). When there is no bean the result is (0,0).
        SvgBaseBean bean = mPresenter.getLayoutBean(index);
        if (bean == null) {
            return new float[2];
        } else {
            RectF rectf = new RectF();
            bean.getPath().computeBounds(rectf, false);
            float widthScale = mItemFpvWidth / rectf.width(), heightScale = mItemFpvHeight / rectf.height();
            float minScale = Math.min(widthScale, heightScale);
            float offsetX = -rectf.centerX() + mItemFpvWidth / 2, offsetY = -rectf.centerY() + mItemFpvHeight / 2;
            Matrix matrix = new Matrix();
            matrix.setTranslate(offsetX, offsetY);
            matrix.postScale(minScale, minScale, mItemFpvWidth / 2, mItemFpvHeight / 2);

            float[] floats = new float[]{bean.getGCenterPoint().x, bean.getGCenterPoint().y};
            matrix.mapPoints(floats);
            return floats;
        }
    }

    @Override
    public void notifyItemInsert(int index, int itemCount) {
        // After the structural notify, the visible window is rebound so position-dependent content
        // matches. Inserting at the head scrolls to 0 so the new first item can be seen.
        mAdapter.notifyItemInserted(index);
        notifyDataSetChanged(itemCount, false);
        if (index == 0) {
            mRView.scrollToPosition(index);
        }
    }

    @Override
    public void notifyItemMove(int fromPosition, int toPosition) {
        // Scrolls to the head when the move touches index 0. Both ends are then rebound with a
        // recycler refresh, because the move animation alone leaves their contents stale.
        mAdapter.notifyItemMoved(fromPosition, toPosition);
        if (fromPosition == 0 || toPosition == 0) {
            mRView.scrollToPosition(0);
        }

        mAdapter.notifyChangeViewHolder(mRView, fromPosition, true);
        mAdapter.notifyChangeViewHolder(mRView, toPosition, true);
    }

    @Override
    public void notifyItemRemove(int index, int itemCount) {
        // Rebinds the visible window after a removal, as insertion does, but without scrolling.
        mAdapter.notifyItemRemoved(index);
        notifyDataSetChanged(itemCount, false);
    }

    /**
     * 添加不合法的点后
     **/
    @Override
    public void onAddIllegalPoint() {
        MusicUtil.INSTANCE.playPolyReset();
    }

    /**
     * 自动扳回碎片到上一个停留的地方动画结束回调
     */
    @Override
    public void onAutoMoveEnd() {
        // Called after MovePolyView has animated the fragment back to where it last rested. The
        // fragment is dropped there on the board and the drag state is then cleared.
        float[] fragmentCenter = mGameView.getFragmentCenter();
        mGameView.fallingPoint(fragmentCenter[0], fragmentCenter[1]);
        onStopMoveView();
    }

    /**
     * 碎片动画拖动到目标停留点回调
     */
    @Override
    public void onMoveStartAnimatorEnd() {
        // The list-to-finger animation has finished, so the board starts its own fragment-move
        // animation.
        mGameView.startMoveFragmentAnim();
    }

    /**
     * 放回recyclerView
     */
    @Override
    public void onMoveStopAnimatorEnd() {
        // The fragment has settled back in the list. -1 clears the hidden slot so its item is
        // drawn again, then the drag state is cleared.
        MusicUtil.INSTANCE.playPolyReset();
        mAdapter.setInvisiblePosition(-1);
        onStopMoveView();
    }

    /******************************************** Presenter实现 *************************************************/

    /**
     * 松开时保存合并后的数据
     */
    @Override
    public void onReleasePoly() {
        // Persists the board after a release merged fragments, using the presenter's current
        // material path, play code and image code.
        mGameView.saveFromMergeChange(mPresenter.getMaterialPath(), mPresenter.getPlayCode(), mPresenter.getImageCode());
    }

    @Override
    public void onScaleChange(float scale) {
        //移动的点缩放比例赋值
        mMoveLPV.onScaleChange(scale, isMoveItem);
        // Any zoom above 1 sets the zoom-tutorial counter to zero, so itemMove stops showing the
        // zoom guide.
        if (scale > 1) {
            //缩放过
            GameConfigUtil.GAME_IS_SHOW_ZOOM_COUNT.value(0);
        }
    }

    /**
     * 合并过多边形
     */
    @Override
    public void onSingleMerge() {
        // Plays the merge sound and vibrates once for each single merge.
        MusicUtil.INSTANCE.playPoly();
        VibratorUtil.INSTANCE.vibrator(mContext);
    }

    /**
     * 完成动画与分享按钮动画
     */
    private static final String ANIM_DONE = "anim/working_done.json";
    /**
     * Tablet variant of the completion animation. The same ScreenUtils.isPad() choice picks the
     * file both when parsing and when reading the parsed map, so the lookup key always matches.
     */
    private static final String ANIM_DONE_PAD = "anim/working_done_pad.json";
    private static final String ANIM_SHARE = "anim/working_done_share.json";

    @Override
    public void onMergeComplete(final boolean fromUserInput, final boolean isComplete) {
        // Only a completion caused by user input saves and plays the celebration. Any other call
        // just sets the share icon to its done or in-progress image.
        if (isComplete && fromUserInput) {
            //统计
            reportAdjustCompleteCount();
            //保存并显示恭喜完成动画界面
            mGameView.saveAllData(mPresenter.getMaterialPath(), mPresenter.getPlayCode(), mPresenter.getImageCode(), false, false);
            // Parses the completion and share compositions in one request. The callback returns
            // early if the activity has been destroyed in the meantime.
            LottieAnimationUtil.parserJsonAnim(mContext, LottieAnimationUtil.CacheStrategy.Weak, new OnParserSubscriber<Map<String, LottieComposition>>() {
                @Override
                protected void onParserSuccess(Map map) {
                    if (AssertUtil.activityDestroy(mContext))
                        return;
                    // More than one entry means both compositions were parsed. The celebration is
                    // skipped entirely otherwise.
                    if (map.size() > 1) {
                        ViewStub vs = findViewById(R.id.vs_done);
                        LottieComposition done = (LottieComposition) map.get(ScreenUtils.isPad() ? ANIM_DONE_PAD : ANIM_DONE);
                        LottieComposition share = (LottieComposition) map.get(ANIM_SHARE);
                        if (vs != null && done != null && share != null) {
                            // Making the ViewStub visible inflates it, and only then can lottieAv
                            // be found. After inflation the stub leaves the hierarchy and
                            // findViewById returns null, so this block runs at most once per
                            // activity instance.
                            vs.setVisibility(View.VISIBLE);
                            LottieAnimationView lav = findViewById(R.id.lottieAv);
                            lav.setComposition(done);
                            lav.setScale(ScreenUtils.isPad() ? 1 : 0.5f);
                            lav.setRepeatCount(0);
                            lav.playAnimation();
                            //动画结束时停止动画并隐藏
                            lav.addAnimatorListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    lav.pauseAnimation();
                                    vs.setVisibility(View.GONE);
                                }
                            });
                            //开启分享动画
                            mLavShare.setImageResource(0);
                            // The share button drops its static image and is given 10dp vertical
                            // padding and -16dp horizontal padding before the share composition is
                            // set.
                            int topBottom = (int) ScreenUtils.dip2px(10f);
                            int leftRight = (int) ScreenUtils.dip2px(16f);
                            mLavShare.setPadding(-leftRight, topBottom, -leftRight, topBottom);
                            mLavShare.setRepeatCount(0);
                            mLavShare.setComposition(share);
                            // The share animation starts 2 seconds later, posted through the list
                            // view's handler.
                            mRView.postDelayed(() -> {
                                mLavShare.playAnimation();
                            }, 2000);
                        }
                    }
                }

                @Override
                protected void onParserFail(Throwable e) {
                }
            }, ScreenUtils.isPad() ? ANIM_DONE_PAD : ANIM_DONE, ANIM_SHARE);
        } else {
            // A finished game opened without new input shows the done icon; an unfinished one
            // shows the working icon.
            mLavShare.setImageResource(isComplete ? R.drawable.done : R.drawable.working_done);
        }
        //多边形列表是否隐藏
        mRView.setVisibility(isComplete ? View.GONE : View.VISIBLE);
    }

    /**
     * 触发分享的通知
     */
    @Override
    public void onCreateThumbnailResult(boolean isCreated, boolean isComplete) {
        // A created thumbnail opens the share screen for a result, which onActivityResult handles.
        // A complete game finishes the activity, and if no thumbnail was created it asks the main
        // screen to show an ad instead.
        if (isCreated) {
            startActivityForResult(ShareActivity.getIntent(mContext, mPresenter.getPlayCode(), true), ACTIVITY_REQUEST_CODE_SHARE);
        }
        if (isComplete) {
            finish();
            if (!isCreated) {
                MainPresenter.Companion.sendOrderShowAd(mContext);
            }
        }
    }

    /**
     * 创建列表成功后
     */
    @Override
    public void notifyDataSetChanged(List<SvgBaseBean> list) {
        // A fresh list from the presenter resets the scroll to the head before a full rebind.
        mRView.scrollToPosition(0);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 是否打开提示
     */
    @Override
    public void onOpenClue(boolean isOpenClue) {
        //是否订阅
        boolean isSubscribe = (Boolean) GameConfigUtil.IS_SUBSCRIBE.getValue();
        //答案显示状态
        boolean b = mPresenter.getClueNum() > 0 || isSubscribe;
        // Clue hints stay on only when the player has clues left or a subscription and the caller
        // asks for them open. The checkbox and the board are set to the same value.
        boolean isOpen = b && isOpenClue;
        mCBClue.setChecked(isOpen);
        mGameView.setOpenFragmentClue(isOpen);
    }

    /**
     * 使用1次提示
     */
    @Override
    public void onUseFragmentClue() {
        // Deducts one clue through the presenter each time the board uses a hint.
        mPresenter.useClueNum();
    }

    @Override
    public void onProgressChange(float paintPercent, int legal, int ils) {
        // Only the painted percentage drives the ring; the legal and loose counts are not used
        // here.
        mPathProgressBar.setProgress(paintPercent);
    }

    /**
     * 赠送提示
     */
    @Override
    public void onPresentClue(int num) {
        // Adds the gifted clues, then shows the gift banner that flies into the clue button.
        mPresenter.addClueNum(num);
        //顶部提示
        showPresentClue(num);
    }

    /**
     * 显示顶部进度条
     */
    @Override
    public void onProgressTip(int num, int total) {
        // Deferred by 20 ms through the list view's handler, so the banner is built on a later
        // pass of the main loop.
        mRView.postDelayed(() -> showProgress(num, total), 20);
    }

    /**
     * 重绘列表
     *
     * @param hasIlls 是否有小部件
     */
    @Override
    public void onIllegalPointChange(boolean hasIlls) {
        //非空闲状态
        if (mLAVRecycler.isEnabled() == !hasIlls) {
            // The recycle button's enabled flag mirrors whether loose fragments exist. This
            // condition is true only when that state has changed, so the animation is not replayed
            // on repeated reports. The button starts disabled in onInitView.
            startRecyclerPointAnimation(hasIlls);
        }
    }

    /**
     * 在contentLayout中移动
     */
    private void onStartMoveView(float fpx, float fpy, float ox, float oy) {
        // The drag view stays hidden until onDrawMoveLowPoly has drawn the fragment. The point is
        // recorded in the presenter, then the visible items are rebound in select mode using the
        // point count.
        mMoveLPV.setVisibility(View.INVISIBLE);
        //将点从数组中移除
        mPresenter.drawRecordPoint(fpx, fpy, ox, oy);
        //通知刷新
        mAdapter.setSelect(true);
        notifyDataSetChanged(mPresenter.getPointSize(), true);
    }

    private void onStopMoveView() {
        // Undoes onStartMoveView. It clears the drag flag, tells the board the move ended, hides
        // the drag view and rebinds the visible items without select mode using the list size.
        isMoveItem = false;
        mGameView.endMovePoint();
        mMoveLPV.setVisibility(View.GONE);
        mAdapter.setSelect(false);
        notifyDataSetChanged(mPresenter.getListSize(), true);
    }

    @Override
    public void onDrawMoveLowPoly(Path path, BaseGradient data, float randomSelect, float randomAlpha, float fpx, float fpy, float cpx, float cpy) {
        // Shows the drag view only after the fragment has been drawn into it, so it never appears
        // empty.
        mMoveLPV.drawMoveLowPoly(path, data, randomSelect, randomAlpha, fpx, fpy, cpx, cpy);
        mMoveLPV.setVisibility(View.VISIBLE);
    }

    /**
     * SVG文件错误时重新下载
     */
    @Override
    public void onSvgFileErr() {
        // A bad SVG file triggers a new download. onDownloadSvgResult then reads the file again
        // through the board.
        mPresenter.downloadSvg();
    }

    /**
     * 下载SVG完成后读取数据
     */
    @Override
    public void onDownloadSvgResult() {
        mGameView.readFileData(mPresenter.getMaterialPath(), mPresenter.getPlayCode());
    }

    /**
     * 通知刷新
     *
     * @param alpha 透明度
     */
    @Override
    public void onDisplayNumberAlphaChange(int alpha) {
        // Called on each step of the number fade. The adapter's alpha is updated and only the
        // number overlay of the visible window is redrawn.
        mAdapter.setDisplayNumberAlpha(alpha);
        notifyDisplayNumberSetChanged(mPresenter.getListSize());
    }

    /**
     * 数字透明度动画完毕后执行
     */
    @Override
    public void onDisplayNumberAlphaAnimEnd(boolean isDisplayNumber) {
        // At the end of the fade, the adapter leaves animation mode and keeps the final show or
        // hide state.
        mAdapter.setDisplayNumberAnim(false);
        mAdapter.setDisplayNumber(isDisplayNumber);
    }

    /**
     * 刷新屏幕中的点
     */
    @Override
    public void onRefreshScreenPoint(List<SvgBaseBean> svgBeans) {
        // Passes the fragments now on screen to the presenter so it can refresh its point data.
        mPresenter.refreshPoint(svgBeans);
    }

    /**
     * 是否还有提示次数
     */
    @Override
    public boolean onExistClueNum() {
        // Counts clues only. A subscription is not considered here, unlike onOpenClue and onClick.
        return mPresenter.getClueNum() > 0;
    }

    @Override
    public void onMatrixChange(boolean isMatrix) {
        // The shrink button is enabled while the board is transformed. setEnabled is called only
        // when the state actually changes.
        if (mIvShrink.isEnabled() == !isMatrix) {
            mIvShrink.setEnabled(isMatrix);
        }
    }

    /**
     * 根据提示次数刷新提示数量的显示
     */
    @Override
    public void onReadClueResult(boolean hasClue, int clueNum) {
        // The badge's right margin in dp depends on the digit count so the number stays aligned.
        // One digit or a subscriber gives 8 dp (13 on tablet). Two digits give 8 dp (11 on
        // tablet). Three digits give 5 dp (7 on tablet), and four or more give 2 dp. For example,
        // 250 clues on a phone without a subscription gives 5 dp.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTvClueNum.getLayoutParams();
        boolean isSubscribe = (Boolean) GameConfigUtil.IS_SUBSCRIBE.getValue();
        int rightMargin = 8;
        if (clueNum >= 10 && !isSubscribe) {
            if (clueNum < 100) {
                if (ScreenUtils.isPad()) {
                    rightMargin = 11;
                }
            } else {
                rightMargin = clueNum < 1000 ? ScreenUtils.isPad() ? 7 : 5 : 2;
            }
        } else if (ScreenUtils.isPad()) {
            rightMargin = 13;
        }
        lp.rightMargin = (int) ScreenUtils.dip2px(rightMargin);
        mTvClueNum.setLayoutParams(lp);
        // A subscriber sees the unlimited label, a player with clues sees the count, and a player
        // without clues sees the ad tag.
        String text;
        if (isSubscribe) {
            text = getString(R.string.game_clue_more);
        } else if (hasClue) {
            text = String.valueOf(clueNum);
        } else {
            text = getString(R.string.index_list_item_ad_tag);
        }
        mTvClueNum.setText(text);
        upClueNumTextViewState(hasClue);
        // Without clues or a subscription the clue checkbox is forced off. Otherwise it follows
        // the board's current hint state.
        if (!hasClue && !isSubscribe) {
            mCBClue.setChecked(false);
        } else {
            mCBClue.setChecked(mGameView.isOpenFragmentClue());
        }
    }

    @Override
    public void onStartRemoveAnimator(Animation.AnimationListener listener) {
        // Starts the list fade, then fully rebinds the adapter. The caller's listener receives the
        // fade's end.
        startRecyclerViewAnimation(listener);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        // Order matters here. The presenter must exist before the adapter, which takes its points
        // list. The adapter must exist before initRecyclerView and setDisplayNumber use it.
        mPresenter = new DrawPolyPresenter(mContext, this);
        //移动的点缩放比例赋值
        mMoveLPV.onScaleChange(mGameView.getCurScale(), isMoveItem);

        mAdapter = new FragmentPolyAdapter(this, mPresenter.getPoints());
        initRecyclerView();

        //加载底部多边形资源
        parserJsonAnim();
        //是否显示数字
        mCBDisplayNum.setChecked((Boolean) GameConfigUtil.GAME_DISPLAY_NUMBER.value());
        setDisplayNumber((Boolean) GameConfigUtil.GAME_DISPLAY_NUMBER.value());
        //滤镜
        mCBScreen.setChecked((Boolean) GameConfigUtil.GAME_OPEN_FILTER.value());
        mGameView.setOpenFilter(mCBScreen.isChecked());
        //长按执行回调
        mHandler = new Handler();

        // Runs LONG_PRESS_DISTANCE_TIME after a down in the list unless a move or up cancels it.
        // The down point is shifted by how far the drag view's size exceeds the screen size in
        // each dimension, and the drag starts only if the item under the finger has a layer key of
        // zero or more.
        mLongPressRunnable = () -> {
            //获取按下位置的列表项
            int fgAtPosition = getChildLayoutPosition(mDownX);
            if (fgAtPosition != -1) {
                int key = mPresenter.getPointKey(fgAtPosition);
                if (key > -1) {
                    float widthOffset = mMoveLPV.getCurWidth() - ScreenUtils.getScreenWidth();
                    float heightOffset = mMoveLPV.getCurHeight() - ScreenUtils.getScreenHeight();
                    itemMove(mDownX + widthOffset, mDownY + heightOffset, 0, 0, fgAtPosition, key);
                }
            }
        };
        // Shows or hides the banner once at startup. onAdLoadSuccess does not call this again.
        showBannerAd();
    }

    @Override
    protected void onInitListener() {
        // The ad-load and subscription listeners added here are removed in onDestroy.
        AdUtils.INSTANCE.addLoadSuccessListener(this);
        mCBClue.setOnClickListener(this);
        mCBDisplayNum.setOnClickListener(this);
        mCBScreen.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mLavShare.setOnClickListener(this);
        mLAVRecycler.setOnClickListener(this);
        mIvShrink.setOnClickListener(this);

        mGameView.setOnGestureListener(this);
        mMoveLPV.setOnMovePolyListener(this);
        MainPresenter.Companion.addSubSuccessListener(this);
        //布局完成后隐藏移动的多边形
        mMoveLPV.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mMoveLPV.getWidth() > 0 && mMoveLPV.getHeight() > 0) {
                    mMoveLPV.setVisibility(View.GONE);
                    mMoveLPV.removeOnLayoutChangeListener(this);
                }
            }
        });
        //回收按钮和进度条与缩小按钮同宽高
        mIvShrink.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Gives the recycle button and the progress ring the shrink button's measured
                // size, so the three controls match.
                if (mIvShrink.getWidth() > 0 && mIvShrink.getHeight() > 0) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLAVRecycler.getLayoutParams();
                    lp.width = mIvShrink.getWidth();
                    lp.height = mIvShrink.getHeight();
                    mLAVRecycler.setLayoutParams(lp);

                    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mPathProgressBar.getLayoutParams();
                    lp2.width = mIvShrink.getWidth();
                    lp2.height = mIvShrink.getHeight();
                    mPathProgressBar.setLayoutParams(lp2);

                    mIvShrink.removeOnLayoutChangeListener(this);
                }
            }
        });
        //绘制填充图片
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The game cannot load until the board has a size. The Intent is read only when
                // the presenter has no codes yet, because onRestoreInstanceState may already have
                // set them after a rotation.
                if (mGameView.getWidth() > 0 && mGameView.getHeight() > 0) {

                    if (TextUtils.isEmpty(mPresenter.getMaterialPath())
                            && TextUtils.isEmpty(mPresenter.getPlayCode())) {

                        String materialPath = getIntent().getStringExtra(ACTIVITY_CODE_FILE_PATH_KEY);
                        String playCode = getIntent().getStringExtra(ACTIVITY_CODE_PLAY_KEY);
                        String imageCode = getIntent().getStringExtra(ACTIVITY_CODE_IMAGE_KEY);
                        isNewGame = getIntent().getBooleanExtra(ACTIVITY_CODE_NEW_KEY, false);

                        if (!TextUtils.isEmpty(materialPath) && !TextUtils.isEmpty(playCode)) {
                            //1、确定资源
                            mPresenter.setGameCode(materialPath, playCode, imageCode);
                        }
                    }
                    mGameView.readFileData(mPresenter.getMaterialPath(), mPresenter.getPlayCode());
                    // Counts how many list items fit across the board. Before any item has been
                    // measured it uses 56dp (100dp on tablet); for example, a 1080 px board at 3x
                    // density gives 1080 / 168 = 6.
                    int number = (int) (mGameView.getWidth() / (mItemWidth > 0 ? mItemWidth : ScreenUtils.dip2px(ScreenUtils.isPad() ? 100 : 56)));
                    mGameView.setMinDisplayFragmentPoly(number);
                    getWindow().getDecorView().removeOnLayoutChangeListener(this);
                }
            }
        });
        //绘制底部多边形列表
        mRView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The board's visible rectangle ends at the list's top, because the list covers
                // the bottom of the board.
                if (mRView.getWidth() > 0 && mRView.getHeight() > 0) {
                    //绘制显示在列表上的gameView的最大矩形
                    mGameView.setVisibleRectF(mGameView.getLeft(), mGameView.getTop(), mGameView.getRight(), mGameView.getBottom() - mRView.getHeight());
                    mRView.removeOnLayoutChangeListener(this);
                }
            }
        });
    }

    @Override
    protected void onFindView() {
        // The cheat button is looked up and shown only when Config.CHEATING_MODE is set. Otherwise
        // mIvCheating stays null, and isOtherViewAction checks the flag before touching it.
        if (Config.CHEATING_MODE) {
            mIvCheating = findViewById(R.id.iv_cheating);
            mIvCheating.setVisibility(View.VISIBLE);
            mIvCheating.setOnClickListener(this);
        }
        mLAVRecycler = findViewById(R.id.lav_recycle);
        mIvShrink = findViewById(R.id.iv_shrink);

        mGameView = findViewById(R.id.blpv);
        mRView = findViewById(R.id.rv);
        mMoveLPV = findViewById(R.id.mlpv);

        mIvBack = findViewById(R.id.iv_back);
        mLavShare = findViewById(R.id.la_share);

        mCBClue = findViewById(R.id.sc_tip);
        mCBDisplayNum = findViewById(R.id.sc_disp_num);
        mCBScreen = findViewById(R.id.sc_open_screen);

        mLlBanner = findViewById(R.id.llc_banner);

        mTvClueNum = findViewById(R.id.tv_clue_num);
        mPathProgressBar = findViewById(R.id.path_bar);
        // The puzzle-animation view is handed to the board during view lookup.
        mGameView.setViewPuzzleAnimation(findViewById(R.id.view_puz_anim));
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        WindowUtil.INSTANCE.fixPageMenuHeight(findViewById(R.id.rl_top));

        // Both buttons start disabled. onIllegalPointChange and onMatrixChange enable them later.
        mLAVRecycler.setEnabled(false);
        mIvShrink.setEnabled(false);
        mCBDisplayNum.setVisibility((Boolean) GameConfigUtil.IS_SHOW_GAME_NUMBER.getValue() ? View.VISIBLE : View.GONE);
        mCBScreen.setVisibility((Boolean) GameConfigUtil.IS_SHOW_GAME_FILTER.getValue() ? View.VISIBLE : View.GONE);

        //进度条赋值
        Path path = new Path();
        // The arc starts at the top (270°) and runs clockwise 359.9° inside a 50x50 box, giving
        // the progress ring its path.
        path.addArc(new RectF(0, 0, 50, 50), 270f, 359.9f);
        mPathProgressBar.setPath(path);
        mPathProgressBar.setPathColor(ContextCompat.getColor(mContext, R.color.color_ffc800));
        mPathProgressBar.setStrokeWidth(ScreenUtils.dip2px(2f));
        mPathProgressBar.setHideText(true);
    }

    /**
     * 加载回收按钮的动画
     */
    private void parserJsonAnim() {
        // Loads both recycle-button states with strong caching. The normal state is shown as soon
        // as both are ready.
        LottieAnimationUtil.parserJsonAnim(mContext, LottieAnimationUtil.CacheStrategy.Strong, new OnParserSubscriber<Map<String, LottieComposition>>() {
            @Override
            protected void onParserSuccess(Map map) {
                if (AssertUtil.activityDestroy(mContext))
                    return;
                if (map.size() > 1) {
                    mNormalLC = (LottieComposition) map.get("anim/recycle_default.json");
                    mSelectedLC = (LottieComposition) map.get("anim/recycle_selected.json");
                    mLAVRecycler.setComposition(mNormalLC);
                }
            }

            @Override
            protected void onParserFail(Throwable e) {

            }
        }, "anim/recycle_default.json", "anim/recycle_selected.json");
    }

    /**
     * 根据checkbox的状态来设置是否隐藏多边形的数字
     */
    private void setDisplayNumber(boolean isShowDisplayNumber) {
        // Updates the board and the adapter first, then redraws only the number overlay of the
        // visible window.
        mGameView.setDisplayNumber(isShowDisplayNumber);
        mAdapter.setDisplayNumber(isShowDisplayNumber);
        notifyDisplayNumberSetChanged(mPresenter.getListSize());
    }

    /**
     * 顶部吐司提示
     */
    private void showTopToast(String text) {
        // The toast view is created on first use and reused after that.
        if (mToastView == null) {
            mToastView = new ToastView(mContext, getWindow().getDecorView());
        }
        mToastView.show(text);
    }

    /**
     * 坐标是否在recyclerView区域内
     */
    private boolean isRecyclerViewEvent(float x, float y) {
        // True when x lies strictly inside the list's horizontal span and y is below the list's
        // top edge. Any point below the top counts, even beyond the list's bottom.
        int[] xy = new int[2];
        mRView.getLocationInWindow(xy);
        return x > xy[0] && x < xy[0] + mRView.getWidth() && y > xy[1];
    }

    /**
     * 恢复游戏参数
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Relies on onInitData having created mPresenter. The saved codes are applied only while
        // the presenter has no material path, so they never overwrite codes already loaded.
        super.onRestoreInstanceState(savedInstanceState);
        //防止多次重复赋值
        if (savedInstanceState != null && TextUtils.isEmpty(mPresenter.getMaterialPath())) {
            String materialPath = savedInstanceState.getString(ACTIVITY_CODE_FILE_PATH_KEY);
            String playCode = savedInstanceState.getString(ACTIVITY_CODE_PLAY_KEY);
            String imageCode = savedInstanceState.getString(ACTIVITY_CODE_IMAGE_KEY);
            isNewGame = savedInstanceState.getBoolean(ACTIVITY_CODE_NEW_KEY, false);
            mPresenter.setGameCode(materialPath, playCode, imageCode);
        }
    }

    @Override
    protected void onResume() {
        // showCourse runs first because opening the tutorial clears isShowAd, which keeps the
        // interstitial off. The flag is then cleared, so at most one interstitial shows per
        // activity instance.
        super.onResume();
        showCourse();
        if (isShowAd) {
            SdkxKt.getAds().showAd(AdType.INTERSTITIAL, result -> {
                StatisticalUtils.adjustEvent("s7dxe7");
                return null;
            });
        }
        isShowAd = false;
    }

    /**
     * The first game's tutorial opens PuzzleScaleActivity once and then clears its persisted flag.
     */
    private void showCourse() {
        if ((Boolean) GameConfigUtil.IS_FIRST_GAME_COURSE.value()) {
            isShowAd = false;
            GameConfigUtil.IS_FIRST_GAME_COURSE.value(false);
            PuzzleScaleActivity.Companion.startGame(mContext);
        }
    }

    /**
     * 屏幕方向改变时保存游戏参数
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Codes are written only when the orientation differs from the one recorded in
        // getLayoutId. A rotation therefore carries the codes over and saves the play data, while
        // other state saves store nothing extra.
        super.onSaveInstanceState(outState);
        if (mScreenOrientation != getResources().getConfiguration().orientation) {
            outState.putString(ACTIVITY_CODE_FILE_PATH_KEY, mPresenter.getMaterialPath());
            outState.putString(ACTIVITY_CODE_PLAY_KEY, mPresenter.getPlayCode());
            outState.putString(ACTIVITY_CODE_IMAGE_KEY, mPresenter.getImageCode());
            outState.putBoolean(ACTIVITY_CODE_NEW_KEY, isNewGame);
            mGameView.savePlayDataToPaper(mPresenter.getPlayCode());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Back, the back button and share set isDontSaveOnPause after saving explicitly, so the
        // pause that follows does not save a second time.
        if (!isDontSaveOnPause) {
            mGameView.saveAllData(mPresenter.getMaterialPath(), mPresenter.getPlayCode(), mPresenter.getImageCode(), false, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves with the last flag set, plays the close sound and logs done or
        // unfinished. Returning true stops the default back handling, so the activity does not
        // finish here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //退出绘制 保存数据
            isDontSaveOnPause = true;
            mGameView.saveAllData(mPresenter.getMaterialPath(), mPresenter.getPlayCode(), mPresenter.getImageCode(), false, true);

            MusicUtil.INSTANCE.playClose();

            //统计按钮推出数量
            StatisticalUtils.uMengEvent(mContext, mGameView.isComplete() ? "game_done_back" : "game_un_done_back");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listeners, stops the recycle animation and releases the presenter and
        // the board. If the board reports the home list needs a refresh, it broadcasts the game
        // codes. Finally it allows ads to show again.
        super.onDestroy();
        AdUtils.INSTANCE.removeLoadSuccessListener(this);
        mLAVRecycler.pauseAnimation();
        mPresenter.destroy();
        mGameView.destroy();
        MainPresenter.Companion.removeSubSuccessListener(this);
        //通知首页刷新数据
        if (mGameView.isRefreshHome()) {
            MainPresenter.Companion.sendUpListBroadcast(mContext, mPresenter.getImageCode(), mPresenter.getPlayCode(), isNewGame);
        }
        AdUtils.INSTANCE.setCanShowAd(true);
    }

    /**
     * 点击不合法的点后开始移动
     */
    @Override
    public void onClickIllegalPoint(float x, float y, float ox, float oy, int key, SvgBaseBean bean) {
        // A tap on a loose board fragment makes it the presenter's current drawing bean. Position
        // -1 tells itemMove the drag did not start in the list.
        mPresenter.setDrawSvgBean(bean);
        itemMove(x, y, ox, oy, -1, key);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The down point is stored before any early return, so every branch sees it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        }

        // While the drag view is animating, every event is consumed and ignored.
        if (mMoveLPV.isMoveAnim()) {
            return true;
        }

        // Outside a drag, banner touches go to normal dispatch first. Once the board has accepted
        // a down, later events go straight to it until it declines one or the gesture ends with an
        // up. A declined event falls through to the switch below.
        if (!isMoveItem) {
            if (EventUtils.isViewAction(mLlBanner, event.getX(), event.getY())) {
                try {
                    return super.dispatchTouchEvent(event);
                } catch (Exception e) {
                }
            }

            //非移动
            if (isCompletePolyViewEvent) {
                //前一动作在gameView中
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mGameView.onTouchEvent(event);
                    isCompletePolyViewEvent = false;
                } else {
                    if (mGameView.onTouchEvent(event)) {

                        return true;
                    } else {
                        isCompletePolyViewEvent = false;
                    }
                }
            }
        }

        // Touch routing runs here only when nothing above consumed the event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                if (isMoveItem) {

                    /*******  以底栏列表为界  上、下两部分互动  *******/
                    int record = mPresenter.getRecordPosition();
                    // record is the list slot the dragged fragment fills, or -1 while it is above
                    // the list. Inside the list, the hidden slot follows the finger: a fragment
                    // already in the list swaps, and one coming from the board is inserted and
                    // added to the board's filter list. Leaving the list removes the slot. For
                    // example, dragging from slot 2 to slot 4 calls swapSvg(2,4), and then moving
                    // up calls removeSvg(4).
                    if (isRecyclerViewEvent(event.getX(), event.getY())) {

                        int move = getChildLayoutPosition(event.getX());
                        // An empty list makes getChildLayoutPosition return -1, so the first
                        // insertion is forced to slot 0.
                        move = mAdapter.getItemCount() == 0 ? 0 : move;
                        if (move != -1) {
                            mAdapter.setInvisiblePosition(move);
                            mPresenter.setRecordPosition(move);
                            if (record != -1) {
                                //列表内部数据交换
                                if (record != move) {
                                    mPresenter.swapSvg(record, move);
                                }
                            } else {
                                //列表外部数据插入
                                mPresenter.addSvg(move);
                                int key = mPresenter.getPointKey(move);
                                if (key > -1) {
                                    mGameView.addToFilterList(key);
                                }
                            }
                        }
                    } else if (record != -1) {
                        mAdapter.setInvisiblePosition(-1);
                        mPresenter.setRecordPosition(-1);
                        mPresenter.removeSvg(record);
                    }

                    // During a drag the drag view handles the event and its result is returned.
                    return mMoveLPV.onTouchEvent(event);
                } else if (isRecyclerViewEvent(mDownX, mDownY)) {
                    if (EventUtils.isVerticalMove(mDownX, mDownY, event.getX(), event.getY())
                            || EventUtils.isVerticalBevel(mDownX, mDownY, event.getX(), event.getY())) {
                        mHandler.removeCallbacks(mLongPressRunnable);

                        int position = getChildLayoutPosition(mDownX);
                        if (position != -1) {
                            //图层是否存在
                            int key = mPresenter.getPointKey(position);
                            if (key > -1) {
                                itemMove(event.getX(), event.getY(), 0, 0, position, key);
                                return true;
                            }
                        }
                    } else if (!EventUtils.isLongPress(mDownX, mDownY, event.getX(), event.getY())) {
                        mHandler.removeCallbacks(mLongPressRunnable);
                    }
                } else {
                    // A move in a gesture that started outside the list cannot lead to a long
                    // press.
                    mHandler.removeCallbacks(mLongPressRunnable);
                }
                break;
            }
            // The buttons are hit-tested by hand first, because this method decides routing before
            // normal dispatch. A down in the list schedules the long press and is dispatched
            // normally, so the list can still scroll.
            case MotionEvent.ACTION_DOWN:
                //点击其他控件
                if (isOtherViewAction(event)) {
                    //事件已被消费
                    return true;
                }

                // Returns from here unless the normal dispatch throws, in which case the board
                // check below still runs.
                if (isRecyclerViewEvent(mDownX, mDownY)) {
                    //长按后自动触发item移动
                    mHandler.postDelayed(mLongPressRunnable, LONG_PRESS_DISTANCE_TIME);
                    try {
                        return super.dispatchTouchEvent(event);
                    } catch (Exception e) {
                    }
                }
                // A down the board accepts sets isCompletePolyViewEvent, which sends the rest of
                // the gesture straight to the board.
                if (EventUtils.isViewAction(mGameView, event.getX(), event.getY())) {
                    //是否有可消耗的事件
                    if (mGameView.onTouchEvent(event)) {
                        isCompletePolyViewEvent = true;
                        return true;
                    }
                }
                break;
            // Releasing over the list animates the fragment back into a slot. Above the list, if
            // isRule holds at the fragment's centre, it auto-moves back to its previous spot over
            // 200 ms and onAutoMoveEnd completes the drop. Otherwise it is dropped at the finger.
            case MotionEvent.ACTION_UP:
                mHandler.removeCallbacks(mLongPressRunnable);
                if (isMoveItem) {
                    //在列表内
                    if (isRecyclerViewEvent(event.getX(), event.getY())) {
                        //列表内
                        stopMoveInRecyclerView(event);
                    } else {
                        //列表外
                        float[] moveCenter = mMoveLPV.getCenterPoint();
                        if (mGameView.isRule(moveCenter[0], moveCenter[1])) {
                            float[] fragmentCenter = mGameView.getFragmentCenter();
                            mMoveLPV.autoMove(fragmentCenter[0], fragmentCenter[1], 200);
                        } else {
                            //放下碎片
                            mGameView.fallingPoint(moveCenter[0], moveCenter[1]);
                            onStopMoveView();
                        }
                    }
                }
                break;
        }

        // While the drag view is visible it receives every event. Otherwise normal dispatch runs,
        // and false is returned only when that dispatch throws.
        if (mMoveLPV.getVisibility() == View.VISIBLE) {
            mMoveLPV.onTouchEvent(event);
            return true;
        } else {
            try {
                return super.dispatchTouchEvent(event);
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * 释放动画
     */
    private void stopMoveInRecyclerView(MotionEvent event) {
        // Without a slot or measured item sizes there is no target to animate to, so the fragment
        // is returned at once.
        int position = getChildLayoutPosition(event.getX());
        if (position == -1 || mItemWidth <= 0 || mItemFpvWidth <= 0) {
            onMoveStopAnimatorEnd();
        } else {
            float scale = getItemMinScale(position);
            mMoveLPV.stopMove(event.getX(), event.getY(), getItemGCenterX(position), getItemGCenterY(position), scale);
        }
    }

    /**
     * 移动项
     */
    private void itemMove(float x, float y, float ox, float oy, int position, int key) {
        // Sets the drag flag and the presenter's record slot before any movement, because the
        // ACTION_MOVE branch reads them.
        MusicUtil.INSTANCE.playOpen();

        isMoveItem = true;
        mPresenter.setRecordPosition(position);
        mGameView.setMovePointPosition(key);

        // From the list, the slot is recorded and hidden, and the drag view animates from the
        // finger to the item's centre at the item's scale. From the board, the board animates the
        // fragment itself.
        if (position != -1) {
            mPresenter.recordDrawSvg(position);

            mAdapter.setInvisiblePosition(position);
            float scale = getItemMinScale(position);
            mMoveLPV.startMoveAnim(x, y, getItemGCenterX(position), getItemGCenterY(position), scale);
        } else {
            mGameView.startMoveFragmentAnim();
        }
        onStartMoveView(x, y, ox, oy);
        //开启缩放提示动画
        int isShowZoomCount = GameConfigUtil.GAME_IS_SHOW_ZOOM_COUNT.value();
        // The zoom guide is shown while the persisted counter is above zero and the guide is not
        // already visible. Each showing uses up one count.
        if (isShowZoomCount > 0 && (mVSMiniCourse == null || mVSMiniCourse.getVisibility() != View.VISIBLE)) {
            GameConfigUtil.GAME_IS_SHOW_ZOOM_COUNT.value(isShowZoomCount - 1);
            showMicroCourse();
        }
    }

    /**
     * 列表透明度渐变动画
     */
    private void startRecyclerViewAnimation(Animation.AnimationListener listener) {
        // Fades the list to 30% over 160 ms and holds it there with fillAfter until another
        // animation replaces it.
        Animation fadeAnimation = new AlphaAnimation(1, 0.30f);
        fadeAnimation.setInterpolator(new LinearInterpolator());
        fadeAnimation.setDuration(REFRESH_REMOVE_TIME);
        fadeAnimation.setFillAfter(true);
        AnimationSet as = new AnimationSet(false);
        as.addAnimation(fadeAnimation);
        if (listener != null) {
            as.setAnimationListener(listener);
        }
        mRView.startAnimation(as);
    }

    private boolean isOtherViewAction(MotionEvent event) {
        // The first control under the finger wins: it plays the open sound and receives
        // performClick. Back and share are skipped only when INVISIBLE; a GONE view is still
        // hit-tested.
        if ((Config.CHEATING_MODE && EventUtils.isViewAction(mIvCheating, event.getX(), event.getY()))) {
            MusicUtil.INSTANCE.playOpen();
            mIvCheating.performClick();
            return true;
        }
        if (EventUtils.isViewAction(mLAVRecycler, event.getX(), event.getY())) {
            MusicUtil.INSTANCE.playOpen();
            mLAVRecycler.performClick();
            return true;
        }
        if (EventUtils.isViewAction(mIvShrink, event.getX(), event.getY())) {
            MusicUtil.INSTANCE.playOpen();
            mIvShrink.performClick();
            return true;
        }

        if (EventUtils.isViewAction(mCBClue, event.getX(), event.getY())) {
            MusicUtil.INSTANCE.playOpen();
            mCBClue.performClick();
            return true;
        }
        if (EventUtils.isViewAction(mCBDisplayNum, event.getX(), event.getY())) {
            MusicUtil.INSTANCE.playOpen();
            mCBDisplayNum.performClick();
            return true;
        }
        if (EventUtils.isViewAction(mCBScreen, event.getX(), event.getY())) {
            MusicUtil.INSTANCE.playOpen();
            mCBScreen.performClick();
            return true;
        }
        if (mIvBack.getVisibility() != View.INVISIBLE && EventUtils.isViewAction(mIvBack, event.getX(), event.getY())) {
            MusicUtil.INSTANCE.playOpen();
            mIvBack.performClick();
            return true;
        }
        if (mLavShare.getVisibility() != View.INVISIBLE && EventUtils.isViewAction(mLavShare, event.getX(), event.getY())) {
            MusicUtil.INSTANCE.playOpen();
            mLavShare.performClick();
            return true;
        }
        return false;
    }

    /**
     * 显示顶部进度动画
     */
    private void showProgress(final int num, final int graphNum) {
        // The clue-gift banner is hidden before the progress banner shows. The progress stub is
        // inflated once and left invisible until it has content.
        if (mSVTopPresent != null && mSVTopPresent.getVisibility() == View.VISIBLE) {
            mSVTopPresent.clearAnimation();
            mSVTopPresent.setVisibility(View.GONE);
        }
        if (mVSTopProgress == null) {
            View vs = findViewById(R.id.vs_top_center);
            vs.setVisibility(View.INVISIBLE);
            mVSTopProgress = findViewById(R.id.vs_top_center_al);
        }
        final LottieAnimationView lav = findViewById(R.id.lav_anim);
        // With no composition loaded yet, the else branch loads it and calls this method again.
        if (lav.getComposition() != null) {
            AppCompatTextView textView = findViewById(R.id.tv_progress);
            textView.setVisibility(View.INVISIBLE);

            // The percentage is rounded down to a multiple of 5. For example, 37 of 60 gives 3700
            // / 60 = 61, which becomes 60. graphNum must be above zero, because integer division
            // by zero throws.
            int roundedProgress = (int) (num * 100 / graphNum);
            roundedProgress -= roundedProgress % 5;
            // When selectFirstLanguage returns 13, the percent sign goes before the number.
            String progressText = 13 == LangUtils.selectFirstLanguage(mContext) ? "%" + roundedProgress : roundedProgress + "%";
            final SpannableString spannable = new SpannableString(progressText + "\n" + getString(R.string.game_progress));
            // Only the percentage line is set to 20dp; the caption after the line break keeps its
            // default size.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(20, true);
            spannable.setSpan(sizeSpan, 0, progressText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(spannable);

            mVSTopProgress.setVisibility(View.VISIBLE);
            // The text appears 400 ms after the banner, posted through the list view's handler.
            mRView.postDelayed(() -> textView.setVisibility(View.VISIBLE), 400);
            //动画结束后缩小隐藏
            lav.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The listener removes itself so repeated calls do not stack end handlers. The
                    // banner then shrinks to half size over 160 ms and is hidden.
                    lav.removeAllAnimatorListeners();
                    Animation scaleAnimation = getScaleAnim(0.5f, REFRESH_REMOVE_TIME, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mVSTopProgress.setVisibility(View.GONE);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    mVSTopProgress.startAnimation(scaleAnimation);
                }
            });
            lav.playAnimation();
        } else {
            LottieAnimationUtil.parserJsonAnim(mContext, "anim/working_done_progress.json", LottieAnimationUtil.CacheStrategy.Strong, new OnParserSubscriber<LottieComposition>() {
                @Override
                protected void onParserSuccess(LottieComposition data) {
                    if (AssertUtil.activityDestroy(mContext))
                        return;
                    lav.setComposition(data);
                    lav.setRepeatCount(0);
                    lav.setScale(ScreenUtils.isPad() ? 0.5f : 0.3f);
                    showProgress(num, graphNum);
                }

                @Override
                protected void onParserFail(Throwable e) {
                }
            });
        }
    }

    /**
     * 赠送提示的动画
     */
    private void showPresentClue(final int num) {
        // An open progress banner is hidden and its end listener dropped, so its shrink-and-hide
        // cannot fire over the gift banner.
        if (mVSTopProgress != null && mVSTopProgress.getVisibility() == View.VISIBLE) {
            final LottieAnimationView lav = findViewById(R.id.lav_anim);
            if (lav != null) {
                lav.removeAllAnimatorListeners();
            }

            mVSTopProgress.clearAnimation();
            mVSTopProgress.setVisibility(View.GONE);
        }
        if (mSVTopPresent == null) {
            ViewStub vs = findViewById(R.id.vs_top_center_present_clue);
            vs.setVisibility(View.VISIBLE);
            mSVTopPresent = findViewById(R.id.vs_top_center_clue_al);
        }
        mSVTopPresent.setVisibility(View.VISIBLE);
        AppCompatTextView textView = findViewById(R.id.tv_tip);
        // The gifted amount is formatted with the default locale into the gift message.
        textView.setText(String.format(Locale.getDefault(), getString(R.string.game_in_app_buy_clue), String.valueOf(num)));

        // The banner pops in over 260 ms. Two seconds after that it flies to the clue checkbox,
        // shrinking to nothing over 200 ms. x and y are the offsets from the banner's centre to
        // the checkbox's centre.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim);
        animation.setInterpolator(new OvershootInterpolator(0.1f));
        animation.setDuration(260L);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                int[] pos = new int[2];
                mCBClue.getLocationInWindow(pos);

                int x = (int) (pos[0] + mCBClue.getWidth() * 1f / 2f - mSVTopPresent.getX() - mSVTopPresent.getWidth() / 2f);
                int y = (int) (pos[1] + mCBClue.getHeight() * 1f / 2f - mSVTopPresent.getY() - mSVTopPresent.getHeight() / 2f);
                Animation moveAnimation = getScaleTranslateAnim(x, y);
                moveAnimation.setStartOffset(2000);
                moveAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mSVTopPresent.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mSVTopPresent.startAnimation(moveAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mSVTopPresent.startAnimation(animation);
    }

    /**
     * 显示缩放引导动画
     */
    private void showMicroCourse() {
        // The zoom guide's stub is inflated once and kept invisible until the composition is
        // ready.
        if (mVSMiniCourse == null) {
            ViewStub vsMicroCourse = findViewById(R.id.vs_zoom_anim);
            vsMicroCourse.setVisibility(View.INVISIBLE);
            mVSMiniCourse = findViewById(R.id.vs_zoom_anim_al);

        }
        LottieAnimationView lavMicroCourse = findViewById(R.id.lav_course);
        //判断是否存在
        if (lavMicroCourse.getComposition() != null) {
            mVSMiniCourse.setVisibility(View.VISIBLE);
            mVSMiniCourse.setAlpha(1f);
            mVSMiniCourse.startAnimation(getAlphaAnim(0.0f, 1f, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mVSMiniCourse.setAlpha(1f);
                    lavMicroCourse.playAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            }));
            //动画结束后淡出隐藏
            lavMicroCourse.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Animation fadeOutAnimation = getAlphaAnim(1.0f, 0f, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation anim) {
                        }

                        @Override
                        public void onAnimationEnd(Animation anim) {
                            mVSMiniCourse.setAlpha(0);
                            mVSMiniCourse.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation anim) {
                        }
                    });
                    mVSMiniCourse.startAnimation(fadeOutAnimation);
                    lavMicroCourse.removeAllAnimatorListeners();
                }
            });
        } else {
            //等待加载后预览
            LottieAnimationUtil.parserJsonAnim(mContext, "anim/popup_1.json", LottieAnimationUtil.CacheStrategy.Strong, new OnParserSubscriber<LottieComposition>() {
                @Override
                protected void onParserSuccess(LottieComposition data) {
                    if (AssertUtil.activityDestroy(mContext))
                        return;
                    lavMicroCourse.setComposition(data);
                    lavMicroCourse.setScale(ScreenUtils.isPad() ? 0.4f : 0.2f);
                    showMicroCourse();
                }

                @Override
                protected void onParserFail(Throwable e) {

                }
            });
        }
    }

    /**
     * 设置recycler item动画
     */
    private void startRecyclerPointAnimation(boolean isRecyclerIdle) {
        // The button is enabled exactly when isRecyclerIdle is true. The idle or selected
        // composition plays only once both have loaded.
        mLAVRecycler.setEnabled(isRecyclerIdle);
        if (!(mSelectedLC == null || mNormalLC == null)) {
            mLAVRecycler.setComposition(isRecyclerIdle ? mNormalLC : mSelectedLC);
            mLAVRecycler.playAnimation();
        }
    }

    /**
     * 根据recyclerView中的View来定位左右位置
     */
    private void readAdapterItemViewValue(View view) {
        // The thumbnail size comes from the holder's FragmentPolyView. The item width includes the
        // decoration space, because the position arithmetic steps by whole item plus gap.
        if (view != null) {
            FragmentPolyAdapter.ItemHolder holder = (FragmentPolyAdapter.ItemHolder) mRView.getChildViewHolder(view);
            if (holder != null) {
                mItemFpvWidth = holder.getFragmentPolyView().getWidth();
                mItemFpvHeight = holder.getFragmentPolyView().getHeight();
            }
            mItemWidth = view.getWidth() + mSpaceDecoration.getSpace();
        }
    }

    /**
     * recyclerViewItem的缩放比例
     */
    private float getItemMinScale(int index) {
        // The scale that fits the fragment's path into the item thumbnail. For example, 200x100
        // bounds in an 80x80 item give 0.4. It returns 1 when there is no bean or the computation
        // throws.
        try {
            SvgBaseBean bean = mPresenter.getLayoutBean(index);
            if (bean != null) {
                RectF rectf = new RectF();
                bean.getPath().computeBounds(rectf, false);
                float widthScale = mItemFpvWidth / rectf.width(), heightScale = mItemFpvHeight / rectf.height();
                return Math.min(widthScale, heightScale);
            }
        } catch (Exception e) {
        }
        return 1f;
    }

    /**
     * Runs the callback only when the rewarded video reports REWARD; a skipped or failed video
     * grants nothing.
     */
    private void clickClueAd(final Function0 runnable) {
        SdkxKt.getAds().showAd(AdType.VIDEO, new Function1() {
            @Override
            public Unit invoke(Object o) {
                AdResult adResult = (AdResult) o;
                if (adResult == AdResult.REWARD) {
                    runnable.invoke();
                }
                return null;
            }
        });
    }

    private void initRecyclerView() {
        // Horizontal list with 8dp spacing. readAdapterItemViewValue adds the same space to each
        // item width.
        mLLManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        int space = (int) ScreenUtils.dip2px(8f);
        mSpaceDecoration = new SpaceDecoration(space);
        mRView.setAdapter(mAdapter);
        mRView.setLayoutManager(mLLManager);
        mRView.addItemDecoration(mSpaceDecoration);
    }

    @Override
    public void onClick(View v) {
        // performClick has already toggled each checkbox by the time this runs, so isChecked holds
        // the new state.
        int viewId = v.getId();
        if (viewId == R.id.sc_open_screen) {
            //开关滤镜
            mGameView.setOpenFilter(mCBScreen.isChecked());
            GameConfigUtil.GAME_OPEN_FILTER.value(mCBScreen.isChecked());
            showTopToast(getString(mCBScreen.isChecked() ? R.string.game_screen_open : R.string.game_screen_close));
            StatisticalUtils.uMengEvent(mContext, mCBScreen.isChecked() ? "game_open_filter" : "game_close_filter");//统计滤镜开关
        } else if (viewId == R.id.sc_disp_num) {
            // While the number fade is running, the toggle is reverted instead of being applied.
            if (!mGameView.isDisplayNumberAnim()) {//不在数字显示动画中
                boolean isDisplayNumber = mCBDisplayNum.isChecked();
                //动画期间
                mAdapter.setDisplayNumberAnim(true);
                mGameView.startDisplayNumberAnim(isDisplayNumber);
                GameConfigUtil.GAME_DISPLAY_NUMBER.value(isDisplayNumber);
                showTopToast(getString(isDisplayNumber ? R.string.game_display_num_open : R.string.game_display_num_close));
                StatisticalUtils.uMengEvent(mContext, isDisplayNumber ? "game_show_number" : "game_hide_number");//统计数字显示开关
            } else {//在动画期间时还原勾选状态
                mCBDisplayNum.setChecked(!mCBDisplayNum.isChecked());
            }
        } else if (viewId == R.id.sc_tip) {
            //是否订阅或还有提示次数
            if ((Boolean) GameConfigUtil.IS_SUBSCRIBE.getValue() || mPresenter.getClueNum() > 0) {
                boolean isOpenClue = mCBClue.isChecked();
                mGameView.setOpenFragmentClue(isOpenClue);
                showTopToast(getString(isOpenClue ? R.string.game_clue_open : R.string.game_clue_close));
                StatisticalUtils.uMengEvent(mContext, isOpenClue ? "game_open_tip" : "game_close_tip");//统计模板提示开关
            } else {
                //视频
                mCBClue.setChecked(!mCBClue.isChecked());
                if (SdkxKt.getAds().hasAd(AdType.VIDEO)) {
                    clickClueAd(() -> {
                        StatisticalUtils.uMengEvent(mContext, "game_video_puz_clue");
                        mPresenter.addClueNum(1);
                        return null;
                    });
                }
            }
        } else if (viewId == R.id.iv_back) {
            // Back saves with the last flag set; share saves with the fourth flag set. Both set
            // isDontSaveOnPause so the following pause skips its own save.
            isDontSaveOnPause = true;
            mGameView.saveAllData(mPresenter.getMaterialPath(), mPresenter.getPlayCode(), mPresenter.getImageCode(), false, true);
            StatisticalUtils.uMengEvent(mContext, mGameView.isComplete() ? "game_done_back" : "game_un_done_back");//统计按钮推出数量
        } else if (viewId == R.id.la_share) {
            isDontSaveOnPause = true;
            mGameView.saveAllData(mPresenter.getMaterialPath(), mPresenter.getPlayCode(), mPresenter.getImageCode(), true, false);
            StatisticalUtils.uMengEvent(mContext, mGameView.isComplete() ? "game_done_share" : "game_un_done_share");//统计按钮分享数量
        } else if (viewId == R.id.lav_recycle) {
            mGameView.recyclerIllegalPoint();
            showTopToast(getString(R.string.game_recycler_fgm));
            StatisticalUtils.uMengEvent(mContext, "game_recycle");//统计回收
        } else if (viewId == R.id.iv_shrink) {
            mGameView.shrinkMatrix();
            StatisticalUtils.uMengEvent(mContext, "game_shrink");//统计缩小
        } else if (viewId == R.id.iv_cheating) {
            // The cheat button passes a fixed count of 3 to the board.
            mGameView.cheatingMode(3);
        }
    }

    /**
     * 缩放动画
     */
    private Animation getScaleAnim(float fromScale, long durationMillis, Animation.AnimationListener listener) {
        // Scales from full size down to fromScale around the view's centre, linearly, over the
        // given duration.
        Animation animation = new ScaleAnimation(1f, fromScale, 1f, fromScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(durationMillis);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        return animation;
    }

    /**
     * 透明度动画
     */
    private Animation getAlphaAnim(float fromAlpha, float toAlpha, Animation.AnimationListener listener) {
        // Linear fade between the two alphas over REFRESH_REMOVE_TIME (160 ms).
        Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(REFRESH_REMOVE_TIME);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        return animation;
    }

    private Animation getScaleTranslateAnim(float x, float y) {
        // The set shares its interpolator and duration. Over 200 ms the view moves by the absolute
        // x and y offsets while it shrinks to zero around its centre.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE,
                x, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, y);
        translateAnimation.setDuration(200);
        animationSet.addAnimation(getScaleAnim(0f, 200L, null));
        animationSet.addAnimation(translateAnimation);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setDuration(200);
        return animationSet;
    }



    //endregion


    public static void startActivity(Context context, String materialPath, String playCode, String imageCode, boolean isNew) {
        // Writes the four keys that the first decor layout reads back from getIntent.
        Intent intent = new Intent(context, DrawPolyActivity.class);
        intent.putExtra(ACTIVITY_CODE_FILE_PATH_KEY, materialPath);
        intent.putExtra(ACTIVITY_CODE_PLAY_KEY, playCode);
        intent.putExtra(ACTIVITY_CODE_IMAGE_KEY, imageCode);
        intent.putExtra(ACTIVITY_CODE_NEW_KEY, isNew);
        context.startActivity(intent);
    }

    private void reportAdjustCompleteCount() {
        // The persisted completion count goes up by one per completed picture. Milestone events
        // fire at 1, 5 and 10, one tracking event fires for every completion above 9, and the
        // running count is logged each time. A second counter is incremented as well.
        int count = GameConfigUtil.POLY_COMPLETE_COUNT.value();
        count++;
        GameConfigUtil.POLY_COMPLETE_COUNT.value(count);
        if (count == 1) {//统计 完成第一个SVG的完成率
            StatisticalUtils.uMengEvent(mContext, "Play_Pics_1");
            StatisticalUtils.adjustEvent("wlcsvy");
        } else if (count == 5) {
            StatisticalUtils.uMengEvent(mContext, "Play_Pics_5");
            StatisticalUtils.adjustEvent("o36brw");
        } else if (count > 9) {
            if (count == 10) {
                StatisticalUtils.uMengEvent(mContext, "Play_Pics_10");
            }
            StatisticalUtils.adjustEvent("i1g7xu");
        }
        StatisticalUtils.uMengEvent(mContext, "done_game_num", "count", String.valueOf(count));
        int presentCount = GameConfigUtil.POLY_PRESENT_VERSION_COMPLETE_COUNT.value();
        presentCount++;
        GameConfigUtil.POLY_PRESENT_VERSION_COMPLETE_COUNT.value(presentCount);
    }

    public void showBannerAd() {
        // AdUtils sizes the banner container to match whether a banner is shown, then the banner
        // is shown or hidden.
        boolean isShowBanner = AdUtils.INSTANCE.isShowBanner();
        if (isShowBanner) {
            AdUtils.INSTANCE.initADBarHeight(mLlBanner, true);
            SdkxKt.getAds().showAd(AdType.BANNER, null);
        } else {
            AdUtils.INSTANCE.initADBarHeight(mLlBanner, false);
            SdkxKt.getAds().hideBanner();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A share result code equal to the request code finishes the screen and asks the main
        // screen for an ad. ACTIVITY_REQUEST_CODE_SHARE_AD shows an interstitial here instead.
        if (requestCode == ACTIVITY_REQUEST_CODE_SHARE) {
            if (resultCode == ACTIVITY_REQUEST_CODE_SHARE) {
                finish();
                MainPresenter.Companion.sendOrderShowAd(mContext);//显示广告
            } else if (resultCode == ACTIVITY_REQUEST_CODE_SHARE_AD) {
                SdkxKt.getAds().showAd(AdType.INTERSTITIAL, new Function1() {
                    @Override
                    public Unit invoke(Object o) {
                        StatisticalUtils.adjustEvent("s7dxe7");
                        return null;
                    }
                });
            }
        }
    }

    @Override
    public void onSubSuccess(boolean isSubscribe) {
        // Adds no clues. It only runs the presenter's clue update after the subscription state
        // changes.
        mPresenter.addClueNum(0);
    }

    /**
     * 修改提示数量文字的背景
     *
     * @param isReal 是否有提示次数
     */
    private void upClueNumTextViewState(boolean isReal) {
        //是否订阅
        boolean isSubscribe = (Boolean) GameConfigUtil.IS_SUBSCRIBE.getValue();
        // The badge is red when the player has clues or a subscription. Otherwise it shows the ad
        // background when a video is loaded and the no-ad background when not.
        mTvClueNum.setVisibility(View.VISIBLE);
        if (isReal || isSubscribe) {
            mTvClueNum.setBackgroundResource(R.drawable.red_radius_bg);
        } else {
            mTvClueNum.setBackgroundResource((SdkxKt.getAds().hasAd(AdType.VIDEO)) ? R.drawable.ad_radius_bg : R.drawable.ad_no_radius_bg);
        }
    }

    @Override
    public void onAdLoadSuccess(@NonNull Ad ad) {
        // When a video finishes loading and the player has no clues, the badge switches to the
        // ad-available background.
        if (SdkxKt.getAds().hasAd(AdType.VIDEO)) {
            if (!onExistClueNum()) {
                upClueNumTextViewState(false);
            }
        }
    }


}
