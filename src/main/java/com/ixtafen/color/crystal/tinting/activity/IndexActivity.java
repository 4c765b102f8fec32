/*
 * Runs the app's main screen: a two-page view pager holding a home fragment and a work fragment,
 * plus a side drawer, an animated sale badge, a promo view and billing-driven subscription state.
 * onInitView binds the views, points the pager adapter at the shared fragments list and registers
 * a receiver for two refresh actions; onLoadData then fills that list and notifies the adapter.
 * Subscription state lives in GameConfigUtil flags, which are written from billing query results
 * and purchase callbacks and read on resume, on back press and when deciding whether to show a
 * sale. The receiver registration and SessionUtil session are both opened in onInitView and both
 * closed in onDestroy.
 */
package com.ixtafen.color.crystal.tinting.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.ew.sdk.ExitListener;
import com.ew.sdk.SDKAgent;
import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.base.AppActivity;
import com.ixtafen.color.crystal.tinting.base.FragmentAdapter;
import com.ixtafen.color.crystal.tinting.callback.PromoListener;
import com.ixtafen.color.crystal.tinting.config.FeatureFlags;
import com.ixtafen.color.crystal.tinting.data.model.ThemeInfo;
import com.ixtafen.color.crystal.tinting.dialog.RateDialog;
import com.ixtafen.color.crystal.tinting.dialog.SubscribeSuccessDialog;
import com.ixtafen.color.crystal.tinting.game.callback.ResultCallback;
import com.ixtafen.color.crystal.tinting.game.test.PolyMaterialActivity;
import com.ixtafen.color.crystal.tinting.game.ui.activity.CourseActivity;
import com.ixtafen.color.crystal.tinting.game.ui.view.PromoView;
import com.ixtafen.color.crystal.tinting.game.util.ActivityGuard;
import com.ixtafen.color.crystal.tinting.game.util.EventTracker;
import com.ixtafen.color.crystal.tinting.game.util.LottieLoader;
import com.ixtafen.color.crystal.tinting.ui.BaseViewPager;
import com.ixtafen.color.crystal.tinting.utils.AdHelper;
import com.ixtafen.color.crystal.tinting.utils.BillingManager;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.ixtafen.color.crystal.tinting.utils.SessionUtil;
import com.ixtafen.common.GeoPolicyWrapper;
import com.ixtafen.hecate.EmptyReceiver;
import com.ixtafen.hecate.SaleDialog;
import com.ixtafen.hecate.SaleInfo;
import com.tjbaobao.framework.utils.DeviceUtil;
import com.tjbaobao.framework.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home fragment reports promo events through the PromoListener methods, and the SaleDialog
 * built in setupSaleDialog gets this activity as its EmptyReceiver, so subscription checks, sale
 * start and end, and purchases all come back here.
 */
public class IndexActivity extends AppActivity implements PromoListener, EmptyReceiver {
    @BindView
    DrawerLayout drawerLayout;
    @BindView
    ImageView ivHome;
    @BindView
    ImageView ivWork;
    @BindView
    TextView tv_title;
    @BindView
    LottieAnimationView lavSale;
    @BindView
    View tv_progress;

    @BindView
    View rlTitle;
    @BindView
    View rlSubscribe;

    @BindView
    BaseViewPager viewPager;

    private PromoView promoView;
    /**
     * The adapter holds this same list, which stays empty until onLoadData runs. Page index 0 is
     * the home fragment and index 1 is the work fragment, and onTagClick and updateTabSelection
     * rely on that order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentAdapter pagerAdapter;
    /**
     * Both fragments are created when the field is initialised, so the refresh receiver and
     * purchase callbacks can call them before the pager attaches them.
     */
    private IndexHomeNewFragment homeFragment = new IndexHomeNewFragment();

    private IndexFragment workFragment = new IndexFragment();
    /**
     * unregisterReceiver in onDestroy must receive this same instance.
     */
    private RefreshReceiver refreshReceiver = new RefreshReceiver();

    /**
     * Sends the action that makes RefreshReceiver refresh both fragments. It only has an effect
     * while the receiver is registered, between onInitView and onDestroy.
     */
    public static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent("action_refresh_adapter");
        context.sendBroadcast(intent);
    }

    @Override
    protected void onInitValues(Bundle savedInstanceState) {
        super.onInitValues(savedInstanceState);
        // onResume reassigns this from POLICY_RESULT after super.onResume, so false only holds
        // until the first resume.
        isShowAd = false;
    }

    @Override
    protected void onInitView() {
        setContentView(R.layout.index_activity_layout);
        ButterKnife.bind(this);
        // The adapter is built on the live fragments list, so adding to it in onLoadData and
        // calling notifyChanged is enough to show the pages.
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.do__7(new PageChangeListener());

        IntentFilter filter = new IntentFilter();
        filter.addAction("INDEX_UPDATE_ACTION");
        filter.addAction("action_refresh_adapter");
        registerReceiver(refreshReceiver, filter);
        // Paired with SessionUtil.stop() in onDestroy.
        SessionUtil.start(null);
        setupSaleDialog();
    }

    private RateDialog rateDialog;
    private SaleDialog saleDialog;


    /**
     * The badge animation is loaded asynchronously in onSaleStart, so the dismiss listener only
     * calls if__2 once a composition exists. Calling it earlier would act on an empty animation
     * view.
     */
    private void setupSaleDialog() {
        saleDialog = new SaleDialog(this, 0, R.style.SaleDialogNormal, this);
        saleDialog.setOnDismissListener(new SaleDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (lavSale.getComposition() != null) {
                    lavSale.if__2();
                }
            }
        });
    }

    /**
     * This is assigned on every onStart and read by BillingListener.onQueryFinished, so it is set
     * before any query result arrives.
     */
    private BillingManager billingManager;
    @Override
    protected void onLoadData() {
        homeFragment.setPromoListener(this);
        fragments.add(homeFragment);
        fragments.add(workFragment);
        pagerAdapter.notifyChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The singleton gets this activity's listener again and init() again on each start,
        // replacing whatever listener was set before.
        billingManager = BillingManager.getInstance().setOnBillingListener(new BillingListener())
                .init();
    }

    private class BillingListener implements BillingManager.OnBillingListener {

        @Override
        public void onError(int responseCode) {

        }

        @Override
        public void onQueryFinished() {
            // A positive state sets the subscribed flag, zero clears it, and a negative state
            // leaves the stored value untouched. For example, -1 keeps a true flag from an earlier
            // run.
            int subState = billingManager.getSubscriptionState();
            if (subState > 0) {
                GameConfigUtil.IS_SUBSCRIBE.value(true);
            } else if (subState == 0) {
                GameConfigUtil.IS_SUBSCRIBE.value(false);
            }
            // This runs on every finished query, whatever the state, so the banner-removal flag is
            // checked even when the subscription state is negative.
            removeAdIfSubscribed();
        }

        @Override
        public void onDisconnected() {

        }
    }

    @OnClick
    void onTagClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home:
                viewPager.setCurrentItem(0);
                break;
            case R.id.iv_work:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @OnClick
    void onMenuClick() {
        // The value 3 is the same one passed to byte__3 and try__3 in onBackPressed.
        drawerLayout.new__3(3);
    }

    @OnClick
    void onMenuMoveClick(View v) {
        // Whenever Tools.canOnclik() returns true, the menu click is dropped.
        if (Tools.canOnclik()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rlAbout:
                if (FeatureFlags.isTestMode) {
                    startActivity(new Intent(context, PolyMaterialActivity.class));
                } else {
                    startActivity(AboutActivity.class);
                }
                break;

            case R.id.rlRate:
                // The rate dialog and the course screen are posted through the drawer's message
                // queue after if__6, with delays of 20 ms and 250 ms, rather than started inside
                // the click handler.
                drawerLayout.if__6();
                drawerLayout.postDelayed(new Runnable() {
                    public void run() {
                        new RateDialog(context).show();
                    }
                }, 20);

                break;

            case R.id.rlFeedback:
                // With app name X, version 1.0, manufacturer M and SDK 28, the text becomes "(App
                // name:X 1.0),Hardware: M,System version:28".
                String feedText = "(App name:" + context.getResources().getString(R.string.app_name) +
                        " " + DeviceUtil.getAppVersion();
                feedText += "),Hardware: " + DeviceUtil.getManufacturer() + ",System version" +
                        ":" + DeviceUtil.getSDKVersion();
                Tools.feedback(context, getStringById(R.string.feelback_email), feedText);
                break;
            case R.id.rlPrivacy:
                // The key array names the extras, so the asset path goes in as "url" and the
                // string resource as "title".
                startActivity(TermActivity.class, new String[]{"url", "title"}, "file:///android_asset/policy_html/termsofservice.html", getStringById(R.string.index_menu_left_clause));
                break;
            case R.id.rlClause:
                startActivity(PrivacyPolicyActivity.class, new String[]{"url", "title"}, "file:///android_asset/policy_html/privacypolicy.html", getStringById(R.string.index_menu_left_privacy));
                break;
            case R.id.rlSubscribe: {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("name", "侧边菜单");
                paramMap.put("type", "侧边菜单");
                // Logs the click with value 1, then opens the subscribe screen with request code
                // 2001, which onActivityResult checks.
                MobclickAgent.onEventValue(context, getStringById(R.string.umeng_SUB_CLICK_TAG), paramMap, 1);

                startActivityForResult(SubscribeActivity.class, 2001);
            }
            break;
            case R.id.rlCourse:
                drawerLayout.if__6();
                drawerLayout.postDelayed(new Runnable() {
                    public void run() {
                        startActivity(new Intent(context, CourseActivity.class));
                    }
                }, 250);
                break;
        }
    }


    @Override
    public void onPromoDataLoaded(List<ThemeInfo> getScoreEventList) {
        // Only the first list creates the promo view; later lists are ignored because promoView is
        // no longer null.
        if (promoView == null) {
            promoView = new PromoView(activity, getScoreEventList);
        }
    }

    @Override
    public void showPromo() {
        // Until onPromoDataLoaded has run, showPromo and hidePromo do nothing.
        if (promoView != null) {
            promoView.show();
        }
    }

    @Override
    public void hidePromo() {
        if (promoView != null) {
            promoView.hide();
        }
    }

    @OnClick
    void onSalesClick() {
        if (saleDialog != null) {
            saleDialog.showDialog();
        }
    }

    @Override
    public boolean isSubscribed() {
        return (Boolean) GameConfigUtil.IS_SUBSCRIBE.value();
    }

    @Override
    public boolean canShowSale(SaleInfo event) {
        // A sale may show only after a game has been played and while no rate dialog is on screen.
        // A rate dialog that was never created counts as not showing.
        return (Boolean) GameConfigUtil.GAME_IS_PLAYED.value() && (rateDialog == null || !rateDialog.isShowing());
    }

    @Override
    public void onPurchased(List<Purchase> purchaseList) {
        // Only the first purchase's SKU picks the analytics event. The subscribed flag, hidden
        // badge and refresh below happen even for an empty list.
        if (purchaseList.size() > 0) {
            Purchase purchase = purchaseList.get(0);
            String productId = purchase.getSku();
            if ("monthly_sales".equals(productId)) {
                EventTracker.logEvent(context, "Sub_Month_Sales");
            } else if ("yearly_sales".equals(productId)) {
                EventTracker.logEvent(context, "Sub_Year_Sales");
            }
        }
        GameConfigUtil.IS_SUBSCRIBE.value(true);
        lavSale.setVisibility(View.GONE);
        refreshAfterPurchase();
    }

    @Override
    public void onSaleEnd() {
        lavSale.setVisibility(View.GONE);
    }



    @Override
    public void onSaleStart(SaleDialog dialog) {
        // The animation file is loaded only when no composition is set yet; later sale starts just
        // make the badge visible again.
        if (lavSale.getComposition() == null) {
            LottieLoader.load(
                    context,
                    "anim/sale.json",
                    LottieAnimationView.CacheStrategy.Strong,
                    new ResultCallback<LottieComposition>() {
                        @Override
                        protected void onSuccess(LottieComposition composition) {
                            // The load finishes asynchronously, so the view is left alone if the
                            // activity has been destroyed meanwhile.
                            if (ActivityGuard.isDestroyed(context)) {
                                return;
                            }
                            lavSale.setImageResource(0);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lavSale.getLayoutParams();
                            // The badge is pulled 12 dp past its right edge when the animation
                            // replaces the static image.
                            layoutParams.rightMargin = -Tools.dpToPx(12);
                            lavSale.setLayoutParams(layoutParams);
                            lavSale.setComposition(composition);
                            lavSale.if__2();
                        }

                        @Override
                        protected void onError(Throwable e) {

                        }
                    }
            );
        }
        // The badge becomes visible at once, before the animation has loaded on the first start.
        lavSale.setVisibility(View.VISIBLE);
    }

    /**
     * Limits the policy prompt to the first time the window gains focus in this activity instance.
     */
    private boolean isFirstFocus = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on every focus gain, because the title height is only known after layout. A 150
            // px title gives an offset of -150.
            workFragment.setTitleOffset(-1 * rlTitle.getHeight());
            if (isFirstFocus) {
                isFirstFocus = false;
                // 第一次显示GDPR弹框
                if (!(Boolean) GameConfigUtil.IS_SHOW_POLICY.value()) {
                    // Only onAgree writes the flags. After a disagree, IS_SHOW_POLICY stays false,
                    // so the prompt appears again the next time this activity is created.
                    GeoPolicyWrapper.show(activity, new GeoPolicyWrapper.GeoPolicyCallback() {

                        @Override
                        public void onAgree() {
                            SDKAgent.setPolicyResult(true);
                            GameConfigUtil.POLICY_RESULT.value(true);
                            GameConfigUtil.IS_SHOW_POLICY.value(true);

                            Map<String, String> paramMap = new HashMap<>();
                            paramMap.put("类型", "全世界");
                            paramMap.put("国家", SDKAgent.getGeo());
                            paramMap.put("选择", "是");
                            MobclickAgent.onEventValue(context, getStringById(R.string.umeng_GDPR_CHOOSE), paramMap, 1);
                        }


                        @Override
                        public void onDisagree() {

                        }
                    });
                }
            }
        }
    }

    /**
     * Index 0 selects the home tab; every other index is treated as the work tab, which also calls
     * onHiddenChanged(false) on the work fragment.
     */
    private void updateTabSelection(int index) {
        if (index == 0) {
            ivHome.setImageResource(R.drawable.home_selected);
            ivWork.setImageResource(R.drawable.work_default);
            tv_title.setText(getStringById(R.string.index_title_home));
        } else {
            ivHome.setImageResource(R.drawable.home_default);
            ivWork.setImageResource(R.drawable.work_selected);
            workFragment.onHiddenChanged(false);
            tv_title.setText(getStringById(R.string.index_title_work));
        }
    }

    /**
     * 如果购买记录中存在类型为2的商品，则标记 GAME_BUG_IN_APP_REMOVE_BANNER_AD
     */
    private void removeAdIfSubscribed() {
        // Once the flag is true it is never cleared here, so later queries skip the purchase scan.
        // A null purchase list leaves the flag unchanged.
        if ((Boolean) GameConfigUtil.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value()) {
            return;
        }
        List<Purchase> purchaseList = billingManager.getPurchases();
        if (purchaseList == null) {
            return;
        }
        for (Purchase purchase : purchaseList) {
            if (billingManager.getSkuType(purchase.getSku()) == 2) {
                GameConfigUtil.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value(true);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open promo view consumes the back press first, then the drawer check,
        // and only then the exit path.
        if (promoView != null && promoView.onBackPressed()) {
            return;
        }
        if (drawerLayout.byte__3(3)) {
            drawerLayout.try__3(3);
            return;
        }

        // Subscribed users leave through the normal back handling; others get the SDK exit prompt,
        // which exits only through onExit and refreshes the banner on onNo.
        if ((Boolean) GameConfigUtil.IS_SUBSCRIBE.value()) {
            isOnclickTwoExit();
            setOnclickTwoExitTip(getString(R.string.app_click_exit_tip));
            super.onBackPressed();
        } else {
            AdHelper.refreshBanner();
            isOnclickTwoExit(false);
            SDKAgent.showExit(this, new ExitListener() {
                @Override
                public void onExit() {
                    SDKAgent.exit(context);
                }

                @Override
                public void onNo() {
                    AdHelper.refreshBanner();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // The rate flag is cleared before showing the dialog, so it appears once per setting of
        // the flag, and never while SDKAgent.getCheckCtrl() is true.
        if ((Boolean) GameConfigUtil.IS_SHOW_RATE.value() && !SDKAgent.getCheckCtrl()) {
            GameConfigUtil.IS_SHOW_RATE.value(false);
            if (rateDialog == null) {
                rateDialog = new RateDialog(context);
            }
            rateDialog.show();
            // This is set before super.onResume, so any read of isShowAd during that call sees
            // false; the next lines then reassign it.
            isShowAd = false;
        }
        super.onResume();
        isShowAd = (Boolean) GameConfigUtil.POLICY_RESULT.value();
        rlSubscribe.setVisibility((Boolean) GameConfigUtil.IS_SUBSCRIBE.value() ? View.GONE : View.VISIBLE);
        // saleDialog is never null here, because setupSaleDialog runs in onInitView before the
        // first resume.
        saleDialog.onResume();
        Glide.if__5(context).for_();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Glide.if__5(context).if__2();
        Glide.do__2(context).case_();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must stay paired with registerReceiver in onInitView; the receiver is registered once
        // per instance.
        unregisterReceiver(refreshReceiver);
        SessionUtil.stop();
        if (saleDialog != null) {
            saleDialog.onDestroy();
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or any other action, such as INDEX_UPDATE_ACTION, marks the home
            // fragment for refresh and refreshes only that fragment, and only while the activity
            // is alive. Activity.isDestroyed exists from API 17, hence the version check.
            if (intent == null || !"action_refresh_adapter".equals(intent.getAction())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity.isDestroyed()) {
                        return;
                    }
                }
                if (!activity.isFinishing()) {
                    IndexHomeNewFragment.needRefresh = true;
                    homeFragment.refresh();
                }
            } else {
                // The adapter-refresh action refreshes both fragments without the destroyed or
                // finishing checks.
                homeFragment.refresh();
                workFragment.refresh();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used when opening SubscribeActivity from the side menu.
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            refreshAfterPurchase();
        }

    }

    /**
     * Shared by onPurchased and the subscribe screen's result. It tells both fragments about the
     * subscription and shows a confirmation dialog each time it is called.
     */
    private void refreshAfterPurchase() {
        workFragment.onSubscribed();
        homeFragment.onSubscribed();
        SubscribeSuccessDialog dialog = new SubscribeSuccessDialog(context);
        dialog.show();
    }


    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The indicator starts centred under the quarter point for page 0 and moves half a
            // screen width over a full swipe. On a 1080 px screen with a 100 px indicator,
            // position 0 gives 270 - 50 = 220; at offset 0.5 it is 220 + 270 = 490; position 1 at
            // offset 0 gives 810 - 50 = 760, the same as page 0 at offset 1.
            float uix = 0;
            float targetX = 0;
            int progressWidth = tv_progress.getWidth();
            if (position == 0) {
                targetX = DeviceUtil.getScreenWidth() / 4 - progressWidth / 2;
                uix = DeviceUtil.getScreenWidth() / 2 * positionOffset;
            } else {
                targetX = 3 * DeviceUtil.getScreenWidth() / 4 - progressWidth / 2;
                uix = DeviceUtil.getScreenWidth() / 2 * positionOffset;
            }
            tv_progress.setTranslationX(targetX + uix);
        }

        @Override
        public void if__2(int position) {
            updateTabSelection(position);
        }

        @Override
        public void do__3(int state) {

        }
    }
}
