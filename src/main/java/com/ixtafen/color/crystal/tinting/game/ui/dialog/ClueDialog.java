/*
 * Offers clues in a dialog: three by watching a rewarded video, and 100, 500 or 5000 through
 * one-time in-app products. Each show resets the dialog to its offer panel, starts a one-time
 * product query, and updates the video button whenever a video ad is loaded. A successful query
 * writes the current prices, derives struck-through reference prices from the smallest pack's
 * price, and then gives all four price buttons the same width. A reward or purchase reports its
 * clue count to the listener, switches to a result panel and plays an animation. The dialog closes
 * itself when that animation ends.
 */
package com.ixtafen.color.crystal.tinting.game.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.base.BaseDialog;
import com.ixtafen.color.crystal.tinting.game.utils.StatisticalUtils;
import com.ixtafen.color.crystal.tinting.google.GoogleBillingUtil;
import com.ixtafen.color.crystal.tinting.utils.ADLoadSuccessListener;
import com.ixtafen.color.crystal.tinting.utils.AdUtils;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.ixtafen.color.crystal.tinting.utils.MusicUtil;
import com.ixtafen.sdkx.Ad;
import com.ixtafen.sdkx.AdResult;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.sdkx.SdkxKt;
import com.zaldelia.utils.AssertUtil;
import com.zaldelia.utils.GlideUtil;
import com.zaldelia.utils.LottieAnimationUtil;
import com.zaldelia.utils.OnParserSubscriber;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class ClueDialog extends BaseDialog implements ADLoadSuccessListener {

    private LottieAnimationView mLAV;
    /**
     * Holds the parsed success animation after the first parse, so later results reuse it instead
     * of parsing the file again.
     */
    private LottieComposition mLCBuySuccess;
    private ImageView mIvTop;
    private AppCompatTextView mTvBuyTip;
    private AppCompatTextView mTvCurPrice02;
    private AppCompatTextView mTvCurPrice03;
    private AppCompatTextView mTvCurPrice04;
    private AppCompatTextView mTvOldPrice03;
    private AppCompatTextView mTvOldPrice04;
    private AppCompatTextView mTvCurPrice01;

    /**
     * Created with the dialog, so it is bound to the looper of the thread that built the dialog;
     * ad-load callbacks post their view changes through it.
     */
    private Handler mHandler = new Handler();

    private OnClueDialogListener mListener;

    public ClueDialog(@NonNull Context context, OnClueDialogListener listener) {
        super(context, R.layout.dialog_clue);
        this.mListener = listener;
    }

    @Override
    public void onInitView() {
        initView();
        initListener();
    }

    @Override
    protected void onInitData() {
        super.onInitData();
    }

    public void destroy() {

    }


    /**
     * 统一价格按钮宽度
     */
    private void addTextListener() {
        // The listener is attached to the fourth button only, but it waits until buttons two to
        // four have a width. It then uses the largest measured width of all four buttons. For
        // example, widths 180, 210, 240 and 200 make all four buttons 240 wide.
        mTvCurPrice04.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mTvCurPrice02.getWidth() > 0 && mTvCurPrice03.getWidth() > 0 && mTvCurPrice04.getWidth() > 0) {
                    int maxPrice = Math.max(Math.max(Math.max(mTvCurPrice01.getMeasuredWidth(),
                            mTvCurPrice02.getMeasuredWidth()), mTvCurPrice03.getMeasuredWidth()),
                            mTvCurPrice04.getMeasuredWidth());
                    setViewWidth(mTvCurPrice01, maxPrice);
                    setViewWidth(mTvCurPrice02, maxPrice);
                    setViewWidth(mTvCurPrice03, maxPrice);
                    setViewWidth(mTvCurPrice04, maxPrice);
                    //给定宽度后，不再监听
                    mTvCurPrice04.removeOnLayoutChangeListener(this);
                }
            }
        });
    }

    private void changeBtnState() {
        // The button stays clickable either way; the grey background only marks that
        // clickWatchVideo will do nothing until a video ad is available.
        if (SdkxKt.getAds().hasAd(AdType.VIDEO)) {
            mTvCurPrice01.setBackgroundResource(R.drawable.app_bt_sub_2_bg);
        } else {
            mTvCurPrice01.setBackgroundResource(R.drawable.gray_radius_bg);
        }
    }

    private void initListener() {
        addClickListener(new int[]{R.id.ll_index, R.id.ll_windows_index});
        findViewById(R.id.tv_cur_price_01).setOnClickListener(this);
        findViewById(R.id.tv_cur_price_02).setOnClickListener(this);
        findViewById(R.id.tv_cur_price_03).setOnClickListener(this);
        findViewById(R.id.tv_cur_price_04).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);

        // Plays after a reward or purchase: when the success animation finishes, the dialog
        // closes. The dismiss is posted so it runs after the animator's own end callbacks have
        // returned.
        mLAV.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mLAV.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                });
            }

            private void dismissDialog() {
                // Skips the dismiss if the owning activity has already been destroyed, where
                // closing a window could fail.
                if (AssertUtil.activityDestroy(mContext)) {
                    return;
                }
                dismiss();
            }
        });
    }

    /**
     * 看广告
     */
    private boolean isRewarded = false;

    private void clickWatchVideo() {
        if (SdkxKt.getAds().hasAd(AdType.VIDEO)) {
            isRewarded = false;
            // Any result other than REWARD, such as the user closing the video early, closes the
            // dialog without giving clues. A reward gives three clues, the same count shown in the
            // first row.
            SdkxKt.getAds().showAd(AdType.VIDEO, adResult -> {
                if (adResult == AdResult.REWARD) {
                    StatisticalUtils.uMengEvent(mContext, "AD_Get_Tips");
                    StatisticalUtils.adjustEvent("fery75");
                    StatisticalUtils.adjustEvent("pxabqs");
                    isRewarded = true;
                    mListener.onRewarded(3);
                    showBuyResult(3);
                } else {
                    dismiss();
                }
                return null;
            });
        }
    }

    private void initView() {
        View llWindowsIndex = findViewById(R.id.ll_windows_index);
        // The dialog is two thirds of the screen width on a tablet and six sevenths on a phone;
        // for example, a 1080-pixel phone screen gives 1080 * 6 / 7 = 925 after integer division.
        int w = ScreenUtils.isPad() ? ScreenUtils.getScreenWidth() * 2 / 3 : ScreenUtils.getScreenWidth() * 6 / 7;
        ViewGroup.LayoutParams lp = llWindowsIndex.getLayoutParams();
        lp.width = w;
        llWindowsIndex.setLayoutParams(lp);

        mIvTop = (ImageView) findViewById(R.id.iv_top);
        mLAV = (LottieAnimationView) findViewById(R.id.lav);
        mTvBuyTip = (AppCompatTextView) findViewById(R.id.tv_bug_tip);

        AppCompatTextView tvOldPrice02 = (AppCompatTextView) findViewById(R.id.tv_old_price_02);
        mTvOldPrice03 = (AppCompatTextView) findViewById(R.id.tv_old_price_03);
        mTvOldPrice04 = (AppCompatTextView) findViewById(R.id.tv_old_price_04);
        // The reference prices are drawn struck through so that they read as the price before the
        // discount.
        tvOldPrice02.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mTvOldPrice03.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mTvOldPrice04.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        mTvCurPrice01 = (AppCompatTextView) findViewById(R.id.tv_cur_price_01);
        mTvCurPrice02 = (AppCompatTextView) findViewById(R.id.tv_cur_price_02);
        mTvCurPrice03 = (AppCompatTextView) findViewById(R.id.tv_cur_price_03);
        mTvCurPrice04 = (AppCompatTextView) findViewById(R.id.tv_cur_price_04);

        TextView tvClueNum01 = (AppCompatTextView) findViewById(R.id.tv_clue_num_01);
        TextView tvClueNum02 = (AppCompatTextView) findViewById(R.id.tv_clue_num_02);
        TextView tvClueNum03 = (AppCompatTextView) findViewById(R.id.tv_clue_num_03);
        TextView tvClueNum04 = (AppCompatTextView) findViewById(R.id.tv_clue_num_04);
        // These counts are fixed here and must match the amounts given in clickWatchVideo and
        // purchaseSuccess: 3, 100, 500 and 5000.
        tvClueNum01.setText(String.format(Locale.getDefault(), "%d %s", 3, mContext.getString(R.string.game_clue)));
        tvClueNum02.setText(String.format(Locale.getDefault(), "%d %s", 100, mContext.getString(R.string.game_clue)));
        tvClueNum03.setText(String.format(Locale.getDefault(), "%d %s", 500, mContext.getString(R.string.game_clue)));
        tvClueNum04.setText(String.format(Locale.getDefault(), "%d %s", 5000, mContext.getString(R.string.game_clue)));

        GlideUtil.INSTANCE.load(mContext, R.drawable.working_clues, mIvTop, 0.0f);
    }


    @Override
    public void onClick(View v) {
        // The base handler runs first for every click; ll_windows_index is registered for clicks
        // but has no branch here, so a tap inside the panel does not close the dialog, while a tap
        // on ll_index does.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_cur_price_01) {
            MusicUtil.INSTANCE.playOpen();
            clickWatchVideo();

        } else if (id == R.id.tv_cur_price_02) {
            MusicUtil.INSTANCE.playOpen();
            // The three product ids must match both the ids in the store catalog and the cases in
            // purchaseSuccess and querySuccess.
            purchaseInApp("tip_level1");
        } else if (id == R.id.tv_cur_price_03) {
            MusicUtil.INSTANCE.playOpen();
            purchaseInApp("tip_level2");
        } else if (id == R.id.tv_cur_price_04) {
            MusicUtil.INSTANCE.playOpen();
            purchaseInApp("tip_level3");
        } else if (id == R.id.bt_cancel || id == R.id.ll_index) {
            MusicUtil.INSTANCE.playOpen();
            dismiss();
        }
    }

    /**
     * 谷歌支付
     */
    private void purchaseInApp(String sku) {
        if (GoogleBillingUtil.Companion.googleBilling().isConnecting()) {
            // The cast requires the dialog to be built with an Activity context, because the
            // purchase flow is launched from that activity. The purchase callback does nothing
            // when its flag is false.
            GoogleBillingUtil.Companion.googleBilling().purchaseInAppGoodsConsumeAsync((Activity) mContext, sku, (s, list) -> {
                if (s) {
                    purchaseSuccess(list);
                }
                return null;
            });

        } else {
            // When billing is not connected yet, this connects first and then calls purchaseInApp
            // again with the same product id. The retry is skipped if the connection failed or the
            // dialog was closed in the meantime.
            GoogleBillingUtil.Companion.googleBilling().connectGoogle((s, s1) -> {
                if (s && isShowing()) {
                    purchaseInApp(sku);
                }
                return null;
            });
        }
    }

    /**
     * 购买成功
     */
    private void purchaseSuccess(List<? extends Purchase> list) {
        // Only the first purchase in the list and the first product in that purchase are read. An
        // id outside the three packs gives nothing.
        if (list.size() > 0) {
            Purchase bean = list.get(0);
            if (bean != null) {
                String sku = bean.getProducts().get(0);
                switch (sku) {
                    case "tip_level1": {
                        StatisticalUtils.uMengEvent(mContext, "Buy_Tips_1");
                        StatisticalUtils.adjustEvent("chqzzi");
                        mListener.onRewarded(100);
                        showBuyResult(100);
                        break;
                    }
                    case "tip_level2": {
                        StatisticalUtils.uMengEvent(mContext, "Buy_Tips_2");
                        StatisticalUtils.adjustEvent("se5aqm");
                        mListener.onRewarded(500);
                        showBuyResult(500);
                        break;
                    }
                    case "tip_level3": {
                        StatisticalUtils.uMengEvent(mContext, "Buy_Tips_3");
                        StatisticalUtils.adjustEvent("fs8vpe");
                        // Besides its 5000 clues, the largest pack also turns on the remove-ads
                        // setting.
                        GameConfigUtil.setRemoveAdState(true);
                        mListener.onRewarded(5000);
                        showBuyResult(5000);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Set after the first non-empty successful query; after that, later shows of this dialog keep
     * the prices already set and query no more.
     */
    private boolean isQuerySuccess = false;

    /**
     * 查询商品
     */
    private void queryInAppGoodsDetails() {
        if (!isQuerySuccess) {
            if (GoogleBillingUtil.Companion.googleBilling().isConnecting()) {
                // The callback is handled only when the query reports success and returns at least
                // one product; otherwise the flag stays false and the next show tries again.
                GoogleBillingUtil.Companion.googleBilling().queryInAppGoodsDetails((s, s1, list) -> {
                    if (s && list.size() > 0) {
                        isQuerySuccess = true;
                        querySuccess(list);
                    }
                    return null;
                });
            } else {
                GoogleBillingUtil.Companion.googleBilling().connectGoogle((s, s1) -> {
                    if (s && isShowing()) {
                        queryInAppGoodsDetails();
                    }
                    return null;
                });
            }
        }
    }

    /**
     * 查询商品成功
     */
    private void querySuccess(List<? extends ProductDetails> list) {
        List<ProductDetails> productList = new LinkedList<>();
        // Each product takes the formatted price of its one-time offer. If a product has no such
        // offer, curPrice keeps the value from the product before it, or null if it is the first.
        String curPrice = null;
        for (ProductDetails bean : list) {
            if (bean.getOneTimePurchaseOfferDetails() != null) {
                curPrice = bean.getOneTimePurchaseOfferDetails().getFormattedPrice();
            }
            switch (bean.getProductId()) {
                case "tip_level1": {
                    // Index 0 always gets tip_level1, and the later cases only insert when the
                    // items before them are already present. tip_level2 is kept only if tip_level1
                    // came before it, and tip_level3 only if two items came before it. This keeps
                    // LinkedList.add(index) in range and leaves productList in pack order.
                    productList.add(0, bean);
                    mTvCurPrice02.setText(String.format(Locale.getDefault(), "%s", curPrice));
                    break;
                }
                case "tip_level2": {
                    if (productList.size() > 0) {
                        productList.add(1, bean);
                        mTvCurPrice03.setText(String.format(Locale.getDefault(), "%s", curPrice));
                    }
                    break;
                }
                case "tip_level3": {
                    if (productList.size() > 1) {
                        productList.add(2, bean);
                        mTvCurPrice04.setText(String.format(Locale.getDefault(), "%s", curPrice));
                    }
                    break;
                }
            }
        }
        // Reference prices are computed only if at least one pack was kept, and setDiscount needs
        // tip_level1 among them to produce anything.
        if (productList.size() > 0) {
            setDiscount(productList);
        }
    }

    /***
     * 设计折扣
     */
    private void setDiscount(List<ProductDetails> productList) {
        // The reference prices are computed in subscribe and the list is handed to onNext. Nothing
        // is emitted if tip_level1 has no price or no number can be found in it.
        new RxJavaCreate<List>() {

            @Override
            public void subscribe(ObservableEmitter<List> emitter) throws JSONException {
                super.subscribe(emitter);
                String price1 = null;
                String price1Str = null;
                String price;
                for (ProductDetails bean : productList) {
                    if ("tip_level1".equals(bean.getProductId())) {
                        price1 = bean.getOneTimePurchaseOfferDetails() != null
                                ? bean.getOneTimePurchaseOfferDetails().getFormattedPrice() : null;
                        break;
                    }
                }
                if (!TextUtils.isEmpty(price1)) {
                    // Takes the first number in the formatted price, with an optional decimal
                    // part. For example, "$0.99" gives "0.99", and removing that from the price
                    // leaves the currency mark "$".
                    Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
                    Matcher matcher = pattern.matcher(price1);
                    if (matcher.find()) {
                        price1Str = matcher.group().trim();
                        if (!TextUtils.isEmpty(price1Str)) {
                            double priceD = Double.valueOf(price1Str);
                            List<String> priceList = new LinkedList<>();
                            String price1Sign = price1.replace(price1Str, "");
                            for (ProductDetails bean : productList) {
                                if ("tip_level1".equals(bean.getProductId())) {
                                    // An empty entry keeps index 0 for tip_level1, so the add
                                    // calls for the other packs at indexes 1 and 2 stay in range.
                                    // Those calls rely on productList being in pack order.
                                    priceList.add(0, "");
                                } else if ("tip_level2".equals(bean.getProductId())) {
                                    // The reference price is the per-clue price of the 100 pack
                                    // times the pack size. For example, with 0.99: 500 * 0.99 /
                                    // 100 = 4.95 gives "$4.95", and for the 5000 pack 5000 * 0.99
                                    // / 100 = 49.5 gives "$49.5".
                                    price = price1Sign + 500.0 * priceD / 100.0;
                                    priceList.add(1, price);
                                } else if ("tip_level3".equals(bean.getProductId())) {
                                    price = price1Sign + 5000.0 * priceD / 100.0;
                                    priceList.add(2, price);
                                }
                            }
                            emitter.onNext(priceList);
                        }

                    }
                }
                emitter.onComplete();
            }

            @Override
            public void onNext(List list) {
                // The width listener is added here, before the new reference text changes the
                // layout, so the next layout pass can equalize the button widths.
                addTextListener();
                int i = 0;
                for (Object bean : list) {
                    // Entry 0, the empty tip_level1 entry, is skipped; entries 1 and 2 go to the
                    // reference prices under the 500 and 5000 packs.
                    if (i == 1) {
                        mTvOldPrice03.setText((String) bean);
                    } else if (i == 2) {
                        mTvOldPrice04.setText((String) bean);
                    }
                    i++;
                }
            }
        };
    }

    private void setViewWidth(View view, int width) {
        // The cast requires each price button to sit directly inside a RelativeLayout; any other
        // parent throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * 购买或观看广告后提示结果
     */
    private void showBuyResult(int num) {
        findViewById(R.id.ll_buy_list).setVisibility(View.GONE);
        findViewById(R.id.ll_buy_result).setVisibility(View.VISIBLE);

        mTvBuyTip.setText(String.format(mContext.getString(R.string.game_in_app_buy_clue), String.valueOf(num)));
        // The count text is hidden when num is zero or negative; the animation still plays.
        mTvBuyTip.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
        if (mLCBuySuccess == null) {
            LottieAnimationUtil.parserJsonAnim(mContext, "anim/clue.json", LottieAnimationUtil.CacheStrategy.Weak, new OnParserSubscriber<LottieComposition>() {
                @Override
                protected void onParserFail(Throwable e) {

                }

                @Override
                protected void onParserSuccess(LottieComposition lottieComposition) {
                    mLCBuySuccess = lottieComposition;
                    mLAV.setComposition(mLCBuySuccess);
                    mLAV.playAnimation();
                }
            });
        } else {
            mLAV.setComposition(mLCBuySuccess);
            mLAV.playAnimation();
        }
    }

    @Override
    public void show() {
        super.show();
        findViewById(R.id.ll_index).startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.alpha_enter_anim));
        findViewById(R.id.ll_windows_index).startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.scale_enter_anim));
        // Panels are reset on each show, because the previous show may have ended on the result
        // panel.
        findViewById(R.id.ll_buy_result).setVisibility(View.GONE);
        findViewById(R.id.ll_buy_list).setVisibility(View.VISIBLE);

        //查询商品
        queryInAppGoodsDetails();
        //修改看广告按钮状态
        changeBtnState();
        //监听广告加载
        if (!SdkxKt.getAds().hasAd(AdType.VIDEO)) {
            // Registers for ad-load events only while no video ad is ready; dismiss removes the
            // registration again.
            AdUtils.INSTANCE.addLoadSuccessListener(this);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        AdUtils.INSTANCE.removeLoadSuccessListener(this);
        // Pausing keeps the success animation from running on after the dialog is closed.
        mLAV.pauseAnimation();
    }

    @Override
    public void onAdLoadSuccess(@Nullable Ad ad) {
        // Checks again whether a video ad is ready, since the load event may be for a different ad
        // type. The button update is posted through mHandler so it runs on that handler's looper.
        if (SdkxKt.getAds().hasAd(AdType.VIDEO)) {
            mHandler.post(() -> changeBtnState());
        }
    }

    public interface OnClueDialogListener {
        /**
         * rewardCount is the number of clues earned: 3 for a video, 100, 500 or 5000 for a
         * purchase.
         */
        void onRewarded(int rewardCount);
    }
}
