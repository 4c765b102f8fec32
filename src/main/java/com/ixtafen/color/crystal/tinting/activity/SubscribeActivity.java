/*
 * Shows the subscription paywall. On start it asks the billing helper for subscription product
 * details, and retries every 10 seconds until one query succeeds. It then fills in prices and
 * decides whether the free-trial tile replaces the weekly tile. A tap on a tile only records it in
 * mClickId; the enter button starts a purchase for the product id mapped from that tile. A
 * successful purchase or restore saves the subscribed state, notifies MainPresenter and closes the
 * screen. Each billing call checks the connection first; if it is down, it reconnects and calls
 * itself again, but only while the activity is still alive.
 */
package com.ixtafen.color.crystal.tinting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.base.activity.EWBaseActivity;
import com.ixtafen.color.crystal.tinting.dialog.AppTipDialog;
import com.ixtafen.color.crystal.tinting.game.ui.animator.AnimatorListenerImp;
import com.ixtafen.color.crystal.tinting.game.utils.StatisticalUtils;
import com.ixtafen.color.crystal.tinting.google.GoogleBillingUtil;
import com.ixtafen.color.crystal.tinting.presenter.MainPresenter;
import com.ixtafen.color.crystal.tinting.utils.AppUtil;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.ixtafen.color.crystal.tinting.utils.MusicUtil;
import com.zaldelia.utils.AssertUtil;
import com.zaldelia.utils.LangUtils;
import com.zaldelia.utils.ViewAnimatorUtil;
import com.zaldelia.utils.WindowUtil;

import java.util.List;
import java.util.Locale;

public class SubscribeActivity extends EWBaseActivity {
    /**
     * Offer id that marks the free trial. querySuccess shows the free tile only when some returned
     * offer carries exactly this id.
     */
    private String FREE_ID = "freetrial";

    /**
     * Id of the selected tile, which clickContinue maps to a product id. setFreeState and
     * selectSubItemChange assign it. A value that matches no tile, such as the initial 0, buys
     * nothing.
     */
    private int mClickId;
    /**
     * Intent extra key. setFreeState compares its value with KEY_FROM_DEFAULT; any other value,
     * including VALUE_FROM_APP_START or a missing extra, selects free-trial mode.
     */
    private static final String KEY_FROM = "from";
    private static final String VALUE_FROM_APP_START = "app_start";
    private static final String KEY_FROM_DEFAULT = "default";

    /**
     * Bound to the main looper, so the delayed retry in postQuerySub runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by each product query callback. postQuerySub stops rescheduling once it is true, and
     * setFreeState reads it to decide whether the price line may be shown.
     */
    private boolean isQuerySuccess = false;

    @Override
    public int getLayoutId() {
        WindowUtil.INSTANCE.fixWindow(getWindow(), 0, true, false, false);
        return R.layout.activity_subscribe;
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        // One query runs now and the 10-second retry loop is armed. The loop checks
        // isQuerySuccess, so it ends after the first successful callback.
        querySubGoodsDetails();
        postQuerySub();

    }

    @Override
    protected void onInitListener() {
        super.onInitListener();
        // Each clickable view shrinks to 95% while pressed, as tap feedback.
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.rl_free),0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.fl_week),0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.fl_month),0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.fl_year),0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.aiv_sub_close),0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.atv_re_sub),0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.atv_service),0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.atv_police),0.95f);
        addClickListener(R.id.rl_free, R.id.fl_week,
                R.id.fl_month, R.id.fl_year, R.id.atv_re_sub, R.id.atv_service, R.id.atv_police,
                R.id.aiv_sub_close, R.id.ll_enter
        );
        // Starts the enter-button pulse with a grow step after 800 ms. The animation listener then
        // keeps alternating shrink and grow by itself.
        startEnterButtonAnimation(1, 800);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        WindowUtil.INSTANCE.fixPageMenuHeight(findViewById(R.id.aiv_sub_close));
        // Initial layout before prices arrive: the free tile shows only when IS_USE_SUB is false.
        // querySuccess later runs this again and adds the offer check.
        setFreeState(!(Boolean) GameConfigUtil.IS_USE_SUB.value());
    }


    @Override
    protected void onUnDoubleClickView(View v) {
        super.onUnDoubleClickView(v);
        int id = v.getId();
        if (id == R.id.ll_enter) {
            MusicUtil.INSTANCE.playOpen();
            clickContinue(mClickId);
        } else if (id == R.id.aiv_sub_close) {
            MusicUtil.INSTANCE.playClose();
            finish();
        } else if (id == R.id.rl_free
                || (id == R.id.fl_week
                || id == R.id.fl_month
                || id == R.id.fl_year)) {
            MusicUtil.INSTANCE.playOpen();
            selectSubItemChange(v.getId());
        } else if (id == R.id.atv_re_sub) {
            MusicUtil.INSTANCE.playOpen();
            onResetClick();
        } else if (id == R.id.atv_service) {
            MusicUtil.INSTANCE.playOpen();
            StatisticalUtils.uMengEvent(mContext, "menu_term");
            AppUtil.INSTANCE.jumpLink(mContext, "https://www.ixtafen.com/en/terms");
        } else if (id == R.id.atv_police) {
            MusicUtil.INSTANCE.playOpen();
            StatisticalUtils.uMengEvent(mContext, "menu_private");
            AppUtil.INSTANCE.jumpLink(mContext, "https://www.ixtafen.com/en/privacy");
        }
    }

    /**
     * Clicks arrive with frame ids (fl_week), but rows are restyled by container ids (rl_week).
     * The comparisons map each click to its row, so tapping fl_week highlights rl_week and clears
     * the other three.
     */
    private void selectSubItemChange(int id) {
        mClickId = id;
        changeItemState(R.id.rl_free, id == R.id.rl_free);
        changeItemState(R.id.rl_week, id == R.id.fl_week);
        changeItemState(R.id.rl_month, id == R.id.fl_month);
        changeItemState(R.id.rl_year, id == R.id.fl_year);
    }


    /**
     * Restyles one tile row. Each child ViewGroup gets either the selected size and main-color
     * border or the normal size and grey border, and its direct TextView children are recolored to
     * match. Direct TextView children of the row are visible only when selected. viewId must
     * resolve to a ViewGroup.
     */
    private void changeItemState(int viewId, boolean isSelect) {

        ViewGroup mFlItemBg = findViewById(viewId);
        for (int i = 0; i < mFlItemBg.getChildCount(); i++) {
            View subView = mFlItemBg.getChildAt(i);
            if (subView instanceof ViewGroup) {
                ViewGroup llContainer = (ViewGroup) subView;
                ViewGroup.LayoutParams params = llContainer.getLayoutParams();
                // The existing params are edited and set back, so the container requests a new
                // layout with the new size.
                params.width = getResources().getDimensionPixelOffset(
                        isSelect ?  R.dimen.sub_btn_free_width: R.dimen.sub_btn_width);
                params.height = getResources().getDimensionPixelOffset(
                        isSelect ?  R.dimen.sub_btn_free_height : R.dimen.sub_btn_height);
                llContainer.setLayoutParams(params);
                llContainer.setBackgroundResource(isSelect ? R.drawable.big_stork_main_color : R.drawable.big_stork_484848);
                for (int m = 0; m < llContainer.getChildCount(); m++) {
                    View cv = llContainer.getChildAt(m);
                    if (cv instanceof TextView) {
                        TextView tv = (TextView) cv;
                        tv.setTextColor(ContextCompat.getColor(mContext, isSelect ? R.color.app_main_color : R.color.color_484848));
                    }
                }
            } else if (subView instanceof TextView) {
                subView.setVisibility(isSelect ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void clickContinue(int id) {
        // The free tile and the weekly tile both buy the "weekly" product. These ids must match
        // the product-id cases in querySuccess and purchaseSuccess.
        if (id == R.id.rl_free || id == R.id.fl_week) {
            purchaseSub("weekly");
        } else if (id == R.id.fl_month) {
            purchaseSub("monthly");
        } else if (id == R.id.fl_year) {
            purchaseSub("yearly");
        }
    }

    /**
     * Restores a subscription by querying valid subscription purchases. A non-empty result marks
     * the user subscribed and closes the screen. An empty result passes the current IS_USE_SUB
     * value with false and shows a failure tip. A failed query shows a network tip.
     */
    private void  onResetClick() {
        if (GoogleBillingUtil.Companion.googleBilling().isConnecting()) {
            GoogleBillingUtil.Companion.googleBilling().queryValidPurchasesSub((success, msg, message) -> {
                if (success) {
                    if (message.size() > 0) {
                        GameConfigUtil.setSubscribeState(true, true);
                        // false here, while purchaseSuccess passes true after a new purchase.
                        MainPresenter.Companion.sendSubSuccess(false);
                        finish();
                    } else {
                        GameConfigUtil.setSubscribeState(GameConfigUtil.IS_USE_SUB.getValue(), false);
                        AppTipDialog.build(mContext, getString(R.string.tip_subscribe_fail),
                                getString(R.string.app_ok_big)).show();
                    }
                } else {
                    AppTipDialog.build(mContext, getString(R.string.tip_subscribe_network),
                            getString(R.string.app_ok_big)).show();
                }
                // The callbacks are Kotlin function types returning Unit, so the Java lambdas
                // return null.
                return null;
            });
        } else {
            // While disconnected, the restore is retried only if reconnecting succeeds and the
            // activity is not destroyed. A failed reconnect ends silently.
            GoogleBillingUtil.Companion.googleBilling().connectGoogle((success, msg) -> {
                if (success && !AssertUtil.activityDestroy(mContext)) {
                    onResetClick();
                }
                return null;
            });
        }

    }

    /**
     * 10秒后查询 是否成功  失败再次查询
     */
    private void postQuerySub() {
        // Once a query has succeeded, no further retry is scheduled.
        if (isQuerySuccess) {
            return;
        }
        // Each run queries again and re-arms itself. With repeated failures this gives a query at
        // 0 s, 10 s, 20 s and so on.
        mHandler.postDelayed(() -> {
            if (!isQuerySuccess) {
                querySubGoodsDetails();
                postQuerySub();
            }
        }, 10 * 1000);

    }


    /**
     * 查询订阅凭
     */
    private void querySubGoodsDetails() {
        if (GoogleBillingUtil.Companion.googleBilling().isConnecting()) {
            GoogleBillingUtil.Companion.googleBilling().querySubGoodsDetails((success, msg, skuDetailsList) -> {
                // A failed query sets this back to false, which keeps the retry loop in
                // postQuerySub running.
                isQuerySuccess = success;
                if (success) {
                    querySuccess(skuDetailsList);
                }
                return null;
            });
        } else {
            GoogleBillingUtil.Companion.googleBilling().connectGoogle((success, msg) -> {
                if (success && !AssertUtil.activityDestroy(mContext)) {
                    querySubGoodsDetails();
                }
                return null;
            });
        }
    }

    /**
     * A failed or cancelled purchase does nothing, and the screen stays open.
     */
    private void purchaseSub(String skuId) {
        if (GoogleBillingUtil.Companion.googleBilling().isConnecting()) {
            GoogleBillingUtil.Companion.googleBilling().purchaseSubGoods(this, skuId,
                    (success, msg, purchases) -> {
                        if (success) {
                            purchaseSuccess(purchases);
                        }
                        return null;
                    });
        } else {
            // 重新连接
            GoogleBillingUtil.Companion.googleBilling().connectGoogle((success, msg) -> {
                if (success && !AssertUtil.activityDestroy(mContext)) {
                    purchaseSub(skuId);
                }
                return null;
            });
        }
    }

    /**
     * Only the first purchase and its first product id go to analytics. The subscribed state is
     * saved and the screen closes even when the list is empty.
     */
    public void purchaseSuccess(List<? extends Purchase> purchases) {
        if (purchases.size() > 0) {
            Purchase purchase = purchases.get(0);

            if (purchase != null) {
                StatisticalUtils.uMengEvent(mContext,getString(R.string.umeng_SUB_COUNT),
                        "suk",purchase.getSkus().get(0));
                // The free tile and the weekly tile both buy "weekly", so the weekly case logs the
                // free-trial event name.
                switch (purchase.getSkus().get(0)) {
                    case "weekly":
                        StatisticalUtils.uMengEvent(mContext, "Sub_Freetrial");
                        StatisticalUtils.adjustEvent("lm4h6w");
                        break;
                    case "monthly":
                        StatisticalUtils.uMengEvent(mContext, "Sub_Month");
                        StatisticalUtils.adjustEvent("3n3q0f");
                        break;
                    case "yearly":
                        StatisticalUtils.uMengEvent(mContext, "Sub_Year");
                        StatisticalUtils.adjustEvent("siafyx");
                        break;
                }
             }

        }

        GameConfigUtil.setSubscribeState(true, true);
        // true marks a new purchase; the restore path passes false.
        MainPresenter.Companion.sendSubSuccess(true);
        finish();
    }

    /**
     * Swaps every loading spinner for its tile content, then writes prices into the tiles by
     * product id.
     */
    public void querySuccess(List<? extends ProductDetails> message) {

        findViewById(R.id.ll_free).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_week).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_month).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_year).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_enter_title).setVisibility(View.VISIBLE);

        findViewById(R.id.pb_free).setVisibility(View.GONE);
        findViewById(R.id.pb_week).setVisibility(View.GONE);
        findViewById(R.id.pb_month).setVisibility(View.GONE);
        findViewById(R.id.pb_year).setVisibility(View.GONE);
        findViewById(R.id.pb_enter).setVisibility(View.GONE);


        TextView atvFreeMoney = findViewById(R.id.atv_free_money);
        TextView atvWeekMoney = findViewById(R.id.atv_week_money);
        TextView tvEnterMoney = findViewById(R.id.tv_enter_money);
        TextView atvMonthMoney = findViewById(R.id.atv_month_money);
        TextView atvYearMoney = findViewById(R.id.atv_year_money);

        boolean hasFree = false;

        // mValue carries over between products. Each product shows the formatted price of the last
        // pricing phase of its last offer. For example, an offer with a free phase followed by a
        // paid phase shows the paid price. A product without offer details keeps the previous
        // product's value, or "" if it comes first.
        String mValue = "";
        for (ProductDetails details : message) {
            if (details.getSubscriptionOfferDetails() != null) {
                for (ProductDetails.SubscriptionOfferDetails otherDetails : details.getSubscriptionOfferDetails()) {
                    // Set once any offer of any product carries FREE_ID; it does not depend on
                    // which product holds it.
                    if (!hasFree && FREE_ID.equals(otherDetails.getOfferId())) {
                        hasFree = true;
                    }
                    for (ProductDetails.PricingPhase pricingPhase : otherDetails.getPricingPhases().getPricingPhaseList()) {
                        mValue = pricingPhase.getFormattedPrice();
                    }
                }

            }
            switch (details.getProductId()) {
                case "weekly":
                    // The weekly price also fills the enter button and the free tile through the
                    // renewable format string, formatted in the default locale.
                    String renewableText = String.format(Locale.getDefault(),
                            getString(R.string.subscribe_activity_tip_renewable), mValue);
                    tvEnterMoney.setText(renewableText);
                    atvFreeMoney.setText(renewableText);
                    atvWeekMoney.setText(mValue);
                    break;
                case "monthly":
                    atvMonthMoney.setText(mValue);
                    break;
                case "yearly":
                    atvYearMoney.setText(mValue);
                    break;
            }

        }

        // The free tile appears only when the user is not yet subscribed and the store returned
        // the free-trial offer.
        setFreeState(!(Boolean) GameConfigUtil.IS_USE_SUB.value() && hasFree);
    }

    /**
     * Exactly one of the free tile and the weekly row is visible. With the "default" extra
     * (case-insensitive), the selection follows the visible tile and the button reads continue.
     * Otherwise rl_free is selected even when hidden, which clickContinue still maps to "weekly".
     * The info block is hidden, and the price line appears only after a successful query.
     */
    private void setFreeState(final boolean isFree) {
        findViewById(R.id.rl_free).setVisibility(isFree ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_week).setVisibility(isFree ? View.GONE : View.VISIBLE);
        if (KEY_FROM_DEFAULT.equalsIgnoreCase(getIntent().getStringExtra(KEY_FROM))) {
            mClickId = isFree ? R.id.rl_free :  R.id.fl_week;
            findViewById(R.id.tv_enter_money).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.tv_enter_title)).setText(getString(R.string.app_continue_big));
        }  else {
            mClickId = R.id.rl_free;
            findViewById(R.id.ll_sub_info).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.tv_enter_title)).setText(getString(R.string.subscribe_activity_btn_free_trial));
            if (isQuerySuccess) {
                findViewById(R.id.tv_enter_money).setVisibility(View.VISIBLE);
            }
        }
        // Re-applies the highlight for the new default, so a stale selection from an earlier call
        // is cleared.
        selectSubItemChange(mClickId);
        fixTextSize();
    }

    /**
     * Sizes the free tile title by language: 18 dp for "de" and "ru", 24 dp for "zh", "cn", "ko"
     * and "en", and 20 dp otherwise. A selectFirstLanguage result of 1 or 0 forces "cn" or "zh".
     * Any other result falls back to the configuration locale's language code.
     */
    private void fixTextSize() {
        String language = "";
        TextView mEnterTitle = findViewById(R.id.tv_free);

        Locale locale = mContext.getResources().getConfiguration().locale;
        if (LangUtils.selectFirstLanguage(mContext) == 1) {
            language = "cn";
        }  else if (LangUtils.selectFirstLanguage(mContext) == 0) {
            language = "zh";
        } else {
            language = locale.getLanguage();
        }
        switch (language) { //判断哪种文字，该用哪种字号
            case "de":
            case "ru":
                mEnterTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
                break;
            case "zh":
            case "cn":
            case "ko":
            case "en":
                mEnterTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f);
                break;
            default:
                mEnterTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
                break;
        }
    }

    /**
     * The "app_start" extra makes setFreeState use free-trial mode.
     */
    public static void startFromAppStart(Context context) {
        Intent intent = new Intent(context, SubscribeActivity.class);
        intent.putExtra(KEY_FROM, VALUE_FROM_APP_START);
        context.startActivity(intent);
    }

    /**
     * The "default" extra makes setFreeState select the visible tile and show a continue button.
     */
    public static void startActivity(Context context){
        Intent intent = new Intent(context, SubscribeActivity.class);
        intent.putExtra(KEY_FROM, KEY_FROM_DEFAULT);
        context.startActivity(intent);
    }

    /*
    * mode : 1 放大  2 缩小
    * */
    private final void startEnterButtonAnimation(final int mode, long delayTime) {
        // Mode 1 grows ll_enter about its center from 1.0 to 1.1 over 150 ms; mode 2 shrinks it
        // back over 130 ms. At each end the opposite mode starts: a shrink follows a grow at once
        // (offset 0), and a grow follows a shrink after 1000 ms. One cycle therefore takes 150 +
        // 130 + 1000 = 1280 ms.
        Animation alphaAnimation = null;
        if (mode == 1) {
            alphaAnimation =
                    new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            alphaAnimation =
                    new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }

        alphaAnimation.setDuration(mode == 1 ? 150 : 130);
        alphaAnimation.setStartOffset(delayTime);
        // Holds the end scale so the button keeps its size until the next half starts.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setRepeatMode(mode);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setAnimationListener(new AnimatorListenerImp() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                startEnterButtonAnimation(mode == 1 ? 2 : 1, mode == 1 ? 0 : 1000);
            }
        });
        // Replaces the previous half's animation on the enter button.
        findViewById(R.id.ll_enter).setAnimation(alphaAnimation);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pulsing animation from the enter button.
        findViewById(R.id.ll_enter).clearAnimation();
    }
}
