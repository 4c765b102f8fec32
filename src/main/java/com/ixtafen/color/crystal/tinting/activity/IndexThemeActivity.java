/*
 * Shows one theme's images in a grid and sends each tap to a drawing screen, a dialog, the
 * subscription screen or a download. onInitView builds the grid and a header coloured and titled
 * from ThemeRepository, and onLoadData fills imageList from CachedImageRepository before attaching
 * either the plain adapter or a native-ad wrapper. ItemClickHandler creates both dialogs and
 * decides, per image, whether it is downloaded and unlocked. The static pendingFlag/pendingCode
 * pair lets other screens name one image whose row is reloaded on the next onResume.
 */
package com.ixtafen.color.crystal.tinting.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.config.FeatureFlags;
import com.ixtafen.color.crystal.tinting.adapter.IndexListAdapter;
import com.ixtafen.color.crystal.tinting.data.repository.CachedImageRepository;
import com.ixtafen.color.crystal.tinting.data.repository.GameRepository;
import com.ixtafen.color.crystal.tinting.data.repository.ThemeRepository;
import com.ixtafen.color.crystal.tinting.data.model.CachedImage;
import com.ixtafen.color.crystal.tinting.data.model.GameInfo;
import com.ixtafen.color.crystal.tinting.data.model.ThemeInfo;
import com.ixtafen.color.crystal.tinting.base.AppActivity;
import com.ixtafen.color.crystal.tinting.dialog.IndexBeginDialog;
import com.ixtafen.color.crystal.tinting.dialog.SubDialog;
import com.ixtafen.color.crystal.tinting.game.util.GridSpacingDecoration;
import com.ixtafen.color.crystal.tinting.game.util.LanguageRegion;
import com.ixtafen.color.crystal.tinting.game.ui.activity.DrawPolyActivity;
import com.ixtafen.color.crystal.tinting.model.IndexImageInfo;
import com.ixtafen.color.crystal.tinting.utils.AdHelper;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.ixtafen.color.crystal.tinting.utils.ResourcePaths;
import com.ixtafen.nativead.NativeAdAdapter;
import com.tjbaobao.framework.base.BaseApplication;
import com.tjbaobao.framework.base.BaseRecyclerAdapter;
import com.tjbaobao.framework.ui.BaseRecyclerView;
import com.tjbaobao.framework.utils.DeviceUtil;
import com.tjbaobao.framework.utils.FileDownloader;
import com.tjbaobao.framework.utils.FileUtil;
import com.tjbaobao.framework.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexThemeActivity extends AppActivity {
    private IndexListAdapter adapter;

    /**
     * Shared by the adapter, onLoadData, onImagePurchased and applyPending; list indexes are
     * passed straight to notifyItemChanged.
     */
    private final List<IndexImageInfo> imageList = new ArrayList<>();
    private IndexBeginDialog beginDialog;
    private SubDialog subDialog;
    private FileDownloader downloader;
    /**
     * Set from outside this class; applyPending clears only pendingCode, so pendingFlag stays as
     * it was set.
     */
    public static boolean pendingFlag;
    public static String pendingCode;

    private String themeCode;
    private int spanCount;
    /**
     * Computed once per class load: 30dp on a pad, 14dp otherwise, converted to pixels.
     */
    private static final int itemSpacing = Tools.dpToPx(Tools.isPad() ? 30 : 14);

    @BindView(R.id.recycler_view)
    BaseRecyclerView<IndexListAdapter.Holder, IndexImageInfo> recyclerView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ll_index)
    View llIndex;
    @BindView(R.id.iv_image)
    ImageView ivImage;
    @BindView(R.id.collapsingToolbarLayout)
    CollapsingToolbarLayout collapsingToolbarLayout;

    @Override
    protected void onInitValues(Bundle savedInstanceState) {
        super.onInitValues(savedInstanceState);
        // Theme code from the "code" extra; it keys the header lookup and the image list.
        themeCode = getIntent().getStringExtra("code");
        baseFeatureEnabled = false;
    }

    @Override
    protected void onInitView() {
        setContentView(R.layout.index_theme_activity_layout);
        ButterKnife.bind(this);

        adapter = new IndexListAdapter(context, imageList, R.layout.index_activity_item_layout);
        // Pads get three columns, phones two; the same count drives the adapter spacing, the span
        // lookup and the decoration.
        spanCount = Tools.isPad() ? 3 : 2;
        adapter.setItemSpacing(itemSpacing, spanCount);
        adapter.setOnItemClickListener(new ItemClickHandler());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The first item spans the whole row
                return position == 0 ? spanCount : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, itemSpacing));
        
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.do__8(true);
            actionBar.if__4(false);
        }

        // If no theme is found the header keeps the layout's defaults and no title is set here.
        ThemeInfo themeInfo = ThemeRepository.findByCode(themeCode);
        if (themeInfo != null) {
            llIndex.setBackgroundColor(Color.parseColor(themeInfo.getColor()));

            Glide.if__5(context).do__5(themeInfo.coverImage).case_().do__9(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT).if__10().into(ivImage);
            collapsingToolbarLayout.setContentScrimColor(Color.parseColor(themeInfo.getColor()));

            Resources resources = BaseApplication.getContext().getResources();
            Configuration configuration = resources.getConfiguration();
            String language;
            // Type 1 maps to "cn", type 0 to "zh", anything else to the device locale's language
            // code, which is then used as a key into titleJson.
            if (1 == LanguageRegion.getLanguageType(context)) {
                language = "cn";
            } else if (LanguageRegion.getLanguageType(context) == 0) {
                language = "zh";
            } else {
                language = configuration.locale.getLanguage();
            }
            try {
                if ("2018_World_Cup".equals(themeInfo.getName())) {
                    collapsingToolbarLayout.setTitle(getString(R.string.football));
                } else {
                    JSONObject object = new JSONObject(themeInfo.titleJson);
                    if (object.has(language)) {
                        // Underscores are dropped from the localized title, so "Spring_Flowers"
                        // shows as "SpringFlowers".
                        collapsingToolbarLayout.setTitle(object.getString(language).replace("_", ""));
                    } else {
                        collapsingToolbarLayout.setTitle(themeInfo.getName().replace("_", ""));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                collapsingToolbarLayout.setTitle(themeInfo.getName().replace("_", ""));
            } catch (Exception e) {
                collapsingToolbarLayout.setTitle(themeInfo.getName().replace("_", ""));
            }
        }
    }

    private class ItemClickHandler implements BaseRecyclerAdapter.OnItemClickListener {
        ItemClickHandler() {
            // The dialogs exist only once this handler is built in onInitView, which is why
            // onResume and onDestroy null-check them.
            beginDialog = new IndexBeginDialog(context);
            beginDialog.setListener(new BeginDialogCallback());
            subDialog = new SubDialog(context, "theme");
            subDialog.setListener(new SubDialogCallback());
        }

        /**
         * A new random UUID as cache code starts a fresh drawing; needRefresh tells IndexFragment
         * to reload its list.
         */
        private void launchDrawing(String path, String imageCode) {
            IndexFragment.needRefresh = true;
            startDrawing(UUID.randomUUID().toString(), path, imageCode);
        }

        @Override
        public void onItemClick(Object holder, Object data, int position) {
            onImageClick((IndexListAdapter.Holder) holder, (IndexImageInfo) data, position);
        }

        public void onImageClick(IndexListAdapter.Holder holder, IndexImageInfo data, int position) {
            // Taps are ignored whenever Tools.canOnclik() returns true.
            if (Tools.canOnclik()) {
                return;
            }
            // If the image file is present the tap is handled locally; otherwise it is downloaded
            // to data.path, and a later tap finds the file.
            if (FileUtil.exists(data.path)) {
                // With every item unlocked by the flag, the lock check and the continue dialog are
                // both skipped.
                if (FeatureFlags.allUnlocked) {
                    launchDrawing(data.path, data.imageCode);
                    return;
                }
                boolean isSubscribe = (Boolean) GameConfigUtil.IS_SUBSCRIBE.value();
                // An image is usable when free (price 0), bought (buyState 1) or the user is
                // subscribed.
                if (data.isFree || data.isBuy || isSubscribe) {
                    String configCode = data.configCode;
                    // A saved game under this configCode means earlier progress, so the dialog
                    // offers continue, share or new instead of starting fresh.
                    if (configCode != null && GameRepository.findByConfigCode(configCode) != null) {
                        // Showing a dialog on a finishing activity would fail to attach its
                        // window.
                        if (!isFinishing()) {
                            beginDialog.setItemData("theme", configCode, data.path, data.imageCode);
                            beginDialog.show();
                        }
                    } else {
                        launchDrawing(data.path, data.imageCode);
                    }
                } else {
                    // canVideo comes from unlockType 2; such images open the unlock dialog, others
                    // go to the subscription screen with request code 2001.
                    if (data.canVideo) {
                        subDialog.setPicture(data.imageCode);
                        subDialog.show();
                    } else {
                        startActivityForResult(SubscribeActivity.class, 2001);
                    }
                }
            } else {
                String url = ResourcePaths.getImageUrl(data.name);
                if (downloader == null) {
                    downloader = FileDownloader.getInstance();
                }
                downloader.download(url, data.path);
            }
        }

        private class BeginDialogCallback implements IndexBeginDialog.Listener {
            @Override
            public void onContinue(int type, String cacheCode, String path, String imageCode) {
                // Both list fragments are flagged so they reload this cache entry when shown
                // again; the existing cacheCode resumes the saved drawing.
                IndexHomeNewFragment.pendingFlag = true;
                IndexHomeNewFragment.pendingCode = cacheCode;
                IndexFragment.pendingFlag = true;
                IndexFragment.pendingCode = cacheCode;
                startDrawing(cacheCode, path, imageCode);
            }

            @Override
            public void onShare(String path) {
                ShareActivity.start(context, path);
            }

            @Override
            public void onDelete(String path) {

            }

            @Override
            public void onNew(String cacheCode, String path, String imageCode) {
                launchDrawing(path, imageCode);
            }
        }

        private class SubDialogCallback implements SubDialog.Listener {
            @Override
            public void onUnlocked(String imageCode) {
                onImagePurchased(imageCode);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Glide.if__5(context).for_();
        // Picks up any image another screen marked as changed while this one was paused.
        refreshPending();
        if (subDialog != null) {
            subDialog.unlockPicture();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Glide.if__5(context).if__2();
        Glide.do__2(context).case_();
    }

    @Override
    protected void onLoadData() {
        // Cleared first so repeated loads don't duplicate rows.
        imageList.clear();
        List<CachedImage> list = CachedImageRepository.listByTheme(themeCode);
        if (list != null) {
            for (CachedImage c : list) {
                IndexImageInfo info = new IndexImageInfo();
                info.isMoreLayer = c.layerCount > 1;
                fillImageInfo(c, info);
                imageList.add(info);
            }
        }
        // Subscribers get the plain adapter; everyone else gets ads inserted at position 1.
        if ((Boolean) GameConfigUtil.IS_SUBSCRIBE.value()) {
            recyclerView.setAdapter(adapter);
        } else {
            // Ad slots are square and sized like one grid cell; with a 1080px screen, 42px spacing
            // and two columns: (1080 - 84 - 21) / 2 = 487px, with integer division dropping
            // remainders.
            int itemWidth = (DeviceUtil.getScreenWidth() - itemSpacing * 2 - (itemSpacing * (spanCount - 1) / 2)) / spanCount;
            int itemHeight = (DeviceUtil.getScreenWidth() - itemSpacing * 2 - (itemSpacing * (spanCount - 1) / 2)) / spanCount;
            RecyclerView.LayoutParams adViewParams = new RecyclerView.LayoutParams(itemWidth, itemHeight);

            NativeAdAdapter nativeAdAdapter = new NativeAdAdapter.NativeAdBuilder(this, adapter, R.layout.app_ad_list_item_layout)
                    .setOnAdViewListener(view -> AdHelper.canShowAd())
                    .setLayoutParams(adViewParams).setAdPosition(1)
                    .build();
            recyclerView.setAdapter(nativeAdAdapter);
        }
        // Needed because imageList was refilled in place after the adapter was created.
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds an info object from a cached image; also used to refresh existing rows, so every
     * field it sets is overwritten each call.
     */
    private void fillImageInfo(CachedImage c, IndexImageInfo info) {
        String path = c.getPath();
        info.imageCode = c.code;

        GameInfo gameInfo = GameRepository.findByImageCode(c.code);
        // Without a saved game the cached image path is used and configCode, bgType and bgColor
        // are left unchanged.
        if (gameInfo == null) {
            info.imagePath = c.imagePath;
        } else {
            info.imagePath = gameInfo.imagePath;
            info.configCode = gameInfo.code;
            info.bgType = gameInfo.bgType;
            try {
                info.bgColor = Color.parseColor(gameInfo.bgColor);
            } catch (Exception ignored) {}
        }
        info.imageCode = c.code;
        info.path = path;
        info.isFree = c.getPrice() == 0;
        info.canVideo = c.unlockType == 2;
        info.isBuy = c.buyState == 1;
        info.name = c.name;
    }

    /**
     * Logs an analytics event with the image name only when the cache entry exists; the drawing
     * screen opens either way.
     */
    private void startDrawing(String cacheCode, String path, String imageCode) {
        CachedImage cache = CachedImageRepository.findByCode(imageCode);
        if (cache != null) {
            Map<String, String> map = new HashMap<>();
            map.put("name", cache.name);
            map.put("type", "图组");
            MobclickAgent.onEventValue(context, getStringById(R.string.umeng_RES_GAME_NUM), map, 1);
        }
        DrawPolyActivity.start(context, path, cacheCode, imageCode);
    }

    private void onImagePurchased(String imageCode) {
        // Only the first matching row is updated; index mirrors its position in imageList.
        synchronized (imageList) {
            int index = 0;
            for (IndexImageInfo data : imageList) {
                if (data.imageCode != null && data.imageCode.equals(imageCode)) {
                    // If the repository still holds the entry, reloadImageInfo then sets isBuy
                    // again from buyState.
                    data.isBuy = true;
                    reloadImageInfo(data);
                    adapter.notifyItemChanged(index);
                    IndexFragment.needRefresh = true;
                    // A purchase opens the image straight away under a fresh cache code.
                    startDrawing(UUID.randomUUID().toString(), data.path, data.imageCode);
                    return;
                }
                index++;
            }
        }
    }

    public void refreshPending() {
        applyPending();
    }

    private void applyPending() {
        // Nothing happens unless both pendingFlag and pendingCode are set.
        if (pendingFlag && pendingCode != null) {
            int index = 0;
            for (IndexImageInfo info : imageList) {
                if (info.imageCode != null && info.imageCode.equals(pendingCode)) {
                    reloadImageInfo(info);
                    adapter.notifyItemChanged(index);
                    // Clearing the code makes the refresh happen once; with no match the code
                    // stays set for the next resume.
                    pendingCode = null;
                    return;
                }
                index++;
            }
        }
    }

    private void reloadImageInfo(IndexImageInfo data) {
        CachedImage cache = CachedImageRepository.findByCode(data.imageCode);
        if (cache != null) {
            fillImageInfo(cache, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Consumes every menu item; only the home button closes the screen.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (beginDialog != null) {
            beginDialog.playVideo();
        }
        if (downloader != null) {
            // Downloads started from taps, and those owned by the adapter, are stopped when the
            // screen goes away.
            downloader.stop();
        }
        adapter.stopDownload();
    }
}
