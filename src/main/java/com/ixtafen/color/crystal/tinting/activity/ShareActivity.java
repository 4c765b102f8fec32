/*
 * Hosts the share screen for one saved coloring, identified by the code passed in the intent: a
 * looping replay of the picture, a background picker and a share panel that slide in and out in
 * turn. Share buttons check the storage or media permission and then open ShareResDialog, which
 * calls back onCreateImage to render a PNG. Rendering goes from the play record and SVG JSON
 * through createShareImage, getMergeData and drawThumbnail. It runs off shared fields: code,
 * mBaseGradient (set by the color picker) and isDrawNormalBg (set by the underlay checkbox), which
 * are also pushed to the video view and dialog so the preview matches the exported image.
 */
package com.ixtafen.color.crystal.tinting.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.base.MainApplication;
import com.ixtafen.color.crystal.tinting.base.activity.EWBaseActivity;
import com.ixtafen.color.crystal.tinting.database.dao.PlayInfoHelper;
import com.ixtafen.color.crystal.tinting.database.obj.PlayInfoBean;
import com.ixtafen.color.crystal.tinting.database.play.PlayDBUtil;
import com.ixtafen.color.crystal.tinting.dialog.ShareResDialog;
import com.ixtafen.color.crystal.tinting.game.model.SvgPlayData;
import com.ixtafen.color.crystal.tinting.game.ui.dialog.DialogUtils;
import com.ixtafen.color.crystal.tinting.game.ui.view.ColorSelectorView;
import com.ixtafen.color.crystal.tinting.game.ui.view.GameVideoView;
import com.ixtafen.color.crystal.tinting.game.ui.view.ToastView;
import com.ixtafen.color.crystal.tinting.game.utils.DrawAnyUtils;
import com.ixtafen.color.crystal.tinting.game.utils.StatisticalUtils;
import com.ixtafen.color.crystal.tinting.presenter.MainPresenter;
import com.ixtafen.color.crystal.tinting.utils.EWPathUtil;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.ixtafen.color.crystal.tinting.utils.MusicUtil;
import com.ixtafen.color.crystal.tinting.utils.ShareUtil;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.svg.factory.utils.svg.SvgParserUtils;
import com.zaldelia.utils.AddWatermarkUtil;
import com.zaldelia.utils.BitmapUtils;
import com.zaldelia.utils.CopyUtils;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.MatrixUtils;
import com.zaldelia.utils.PermissionUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ThumbnailUtil;
import com.zaldelia.utils.WindowUtil;
import com.zaldelia.utils.rxjava.RxJavaCreate;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.ObservableEmitter;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends EWBaseActivity implements ShareResDialog.OnShareResDialogListener {

    /**
     * Request code sent by onShareClick and matched again in onRequestPermissionsResult; the two
     * must stay equal or a granted permission never reopens the dialog.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 0x1;
    /**
     * Alpha out of 255 used for regions the user has not colored, so they show at roughly half
     * opacity behind the colored ones.
     */
    private static final int FRAGMENT_ALPHA_MIN = 127;
    private static final String KEY_CODE = "code";
    private static final String KEY_FROM_GAME_VIEW = "from";
    private View ll_index;

    private AppCompatCheckBox sc_see;
    private AppCompatTextView tv_copy;
    private LinearLayout ll_select_bg;
    private LinearLayout ll_share_to;
    private AppCompatImageView iv_back;

    private ColorSelectorView mColorSelectorView;

    /**
     * When true, uncolored regions are drawn as a gray half-transparent underlay; when false they
     * are left out entirely. The checkbox listener changes it.
     */
    private boolean isDrawNormalBg = true;
    private GameVideoView mVideoView;
    private ShareResDialog shareResDialog;
    /**
     * Current background; it starts as plain white in onInitView, is replaced by each color picker
     * selection and is read when the share image is rendered.
     */
    private BaseGradient mBaseGradient;

    private ToastView mToastView;

    private String code;

    /**
     * Read from the intent in onInitView; it decides whether the back arrow stays visible and
     * which result code is set when leaving.
     */
    private boolean isFromGameView = false;

    /**
     * Builds an intent for launchers that need to pass the from-game flag. startActivity below
     * omits that extra, so onInitView reads it as false.
     */
    public static Intent getIntent(Context context, String code, boolean fromGameView) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(KEY_CODE, code);
        intent.putExtra(KEY_FROM_GAME_VIEW, fromGameView);
        return intent;
    }

    public static void startActivity(Context context, String code) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(KEY_CODE, code);
        context.startActivity(intent);
    }

    /**
     * Returns true only when the JSON holds an "svg" entry and the PNG has been written to path.
     * An empty jsonPath, a missing "svg" key, a JSONException or an OutOfMemoryError all give
     * false; other exceptions propagate to the caller.
     */
    private boolean createShareImage(String path, String jsonPath, String code, int scaleWidth, int scaleHeight) {
        if (!TextUtils.isEmpty(jsonPath)) {

            Bitmap bitmap = null;
            // The output is a square whose side is the shorter of the two dimensions, for example
            // 1080 for a 1080x2340 screen.
            int size = (int) Math.min(scaleWidth, scaleHeight);
            try {
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                String json = FileUtils.readFile(jsonPath);
                final JSONObject localSvg = new JSONObject(json);
                if (localSvg.has("svg")) {
                    Matrix matrix = new Matrix();
                    // Coordinates are assumed to lie in a 500x500 box unless the JSON supplies its
                    // own boxSize.
                    float[] boxSize = new float[] {500f, 500f};
                    if (localSvg.has("boxSize")) {
                        boxSize = SvgParserUtils.jsonToBoxSize(localSvg.getString("boxSize"), 500f, 500f);
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // With inJustDecodeBounds only the logo's dimensions are read and no pixels
                    // are allocated; its height sizes the watermark margin below.
                    BitmapFactory.decodeResource(MainApplication.CONTEXT.getResources(), R.drawable.video_logo, options);

                    // A band of 2*WATER_SPACE plus the logo height is kept free at both top and
                    // bottom. For instance, with spacing 10 and a logo 60 high the band is 80, so
                    // a 1080 side leaves 920 for the picture.
                    float adapterSize = size - (AddWatermarkUtil.WATER_SPACE * 2 + options.outHeight) * 2;
                    MatrixUtils.setAdapterMatrix(matrix, boxSize, size, adapterSize);
                    // Moves the scaled picture down by one band so it sits centered between the
                    // top and bottom margins.
                    matrix.postTranslate(0, AddWatermarkUtil.WATER_SPACE * 2 + options.outHeight);
                    Map<Integer, SvgBaseBean> svgBeans = SvgParserUtils.parserSvg(localSvg.getInt("version"), localSvg.getString("svg"), matrix);

                    if (BitmapUtils.isCanUse(bitmap)) {
                        // The rectangle spans the full screen size while the bitmap is only size
                        // by size, so the part outside the square is clipped and the background
                        // fills the whole bitmap.
                        RectF rectF = new RectF(0, 0, scaleWidth, scaleHeight);
                        DrawAnyUtils.drawBackgroundColor(canvas, paint, mBaseGradient, rectF);
                    }
                    drawThumbnail(canvas, svgBeans, getMergeData(svgBeans, code), paint);
                    // The watermark is added only for non-subscribers. Reassigning bitmap means
                    // the watermarked copy is what gets written, and it is what the finally block
                    // recycles.
                    if (!(Boolean) GameConfigUtil.IS_SUBSCRIBE.value()) {
                        Bitmap waterMark = BitmapFactory.decodeResource(MainApplication.CONTEXT.getResources(), R.drawable.video_logo);
                        Bitmap newBitmap = AddWatermarkUtil.addWatermark(bitmap, waterMark);
                        BitmapUtils.recycle(waterMark);
                        bitmap = newBitmap;
                    }
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    ThumbnailUtil.conversionFile(bitmap, Bitmap.CompressFormat.PNG, 100, path);
                    return true;
                }
            } catch (JSONException | OutOfMemoryError e) {
                return false;
            } finally {
                // Runs on every exit path, including the false returns, and recycles whichever
                // bitmap was assigned last.
                BitmapUtils.recycle(bitmap);
            }
        }
        return false;
    }

    /**
     * Regions present in mergeMap are painted with their own gradient. All other regions are
     * painted desaturated to gray at FRAGMENT_ALPHA_MIN, and only while isDrawNormalBg is set. The
     * paint is shared, so its filter and shader are reset after use.
     */
    private void drawThumbnail(Canvas canvas, Map<Integer, SvgBaseBean> svgBaseBeans, Map<Integer, Integer> mergeMap, Paint paint) {
        ColorMatrix blackAndWhite = new ColorMatrix();
        blackAndWhite.setSaturation(0);
        final ColorFilter colorFilter = new ColorMatrixColorFilter(blackAndWhite);

        paint.setStyle(Paint.Style.FILL);
        // Regions are painted in the map's iteration order, so where shapes overlap the later ones
        // cover the earlier ones.
        for (int key : svgBaseBeans.keySet()) {
            if (mergeMap.containsKey(key)) {
                SvgBaseBean bean = svgBaseBeans.get(key);
                if (bean != null) {
                    DrawAnyUtils.setPaintShader(null, paint, bean.getBaseGradient());
                    canvas.drawPath(bean.getPath(), paint);
                }
            } else if (isDrawNormalBg) {
                SvgBaseBean bean = svgBaseBeans.get(key);
                if (bean != null) {
                    paint.setColorFilter(colorFilter);
                    DrawAnyUtils.setPaintShader(null, paint, bean.getBaseGradient(), FRAGMENT_ALPHA_MIN);
                    canvas.drawPath(bean.getPath(), paint);
                    // The gray filter is cleared right after each uncolored region; otherwise the
                    // next colored region would also come out gray.
                    paint.setColorFilter(null);
                }
            }
        }
        // Clears the last gradient so the shared paint carries no shader into later drawing such
        // as the watermark.
        paint.setShader(null);
    }

    /**
     * Collects the region keys the saved play record marks as colored, keeping only keys the
     * parsed SVG actually contains. The map works as an ordered set, since each key maps to itself
     * and duplicates collapse. A missing record or null key list gives an empty map, so every
     * region is then treated as uncolored.
     */
    private Map<Integer, Integer> getMergeData(Map<Integer, SvgBaseBean> svgBaseBeans, String code) {
        SvgPlayData svgPlayData = PlayDBUtil.read(code);
        Map<Integer, Integer> mergeData = new LinkedHashMap<>();
        if (svgPlayData != null && svgPlayData.mergeKeys != null) {
            for (int key : svgPlayData.mergeKeys) {
                if (svgBaseBeans.containsKey(key)) {
                    mergeData.put(key, key);
                }
            }
        }
        return mergeData;
    }

    @Override
    public int getLayoutId() {
        // The window is adjusted here, at the point the base class asks for the layout id.
        WindowUtil.INSTANCE.fixWindow(getWindow(), 0, true, false, false);
        return R.layout.activity_share;
    }

    @Override
    protected void onFindView() {
        ll_index = findViewById(R.id.ll_index);
        mVideoView = findViewById(R.id.g_video_view);
        sc_see = findViewById(R.id.sc_see);
        tv_copy = findViewById(R.id.tv_copy);
        ll_share_to = findViewById(R.id.ll_share_to);
        ll_select_bg = findViewById(R.id.ll_select_bg);
        iv_back = findViewById(R.id.iv_back);
    }

    @Override
    protected void onInitView() {
        WindowUtil.INSTANCE.fixPageMenuHeight(findViewById(R.id.ll_top));
        isFromGameView = getIntent().getBooleanExtra(KEY_FROM_GAME_VIEW, false);
        // The code must be read before the dialog is built, because ShareResDialog receives it in
        // its constructor.
        code = getIntent().getStringExtra(KEY_CODE);
        shareResDialog = new ShareResDialog(mContext, code, this);

        mBaseGradient = new BaseGradient("#FFFFFF");

        final String appName = "#" + getString(R.string.app_name);
        String text = String.format(Locale.getDefault(), getString(R.string.share_click_copy), appName);
        SpannableString spannableString = new SpannableString(text);
        // Locates the app-name tag inside the formatted text so only that span is tinted; the span
        // ends at index plus the tag length.
        int index = text.indexOf(appName);

        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6E26FF")), index, index + appName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tv_copy.setText(spannableString);

        // Initial state: background picker shown, underlay checkbox hidden, and the back arrow
        // hidden unless the screen was opened from the game view.
        ll_select_bg.setVisibility(View.VISIBLE);
        sc_see.setVisibility(View.GONE);
        if (!isFromGameView) {
            iv_back.setVisibility(View.GONE);
        }
        showSelectColor();
    }

    @Override
    protected void onInitListener() {
        // The video is configured only after its first layout, when the view has a size. The
        // listener then removes itself, so setup and playback start happen exactly once.
        mVideoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mVideoView.setVideoConfig(code, 0.8f);
                mVideoView.play(true);
                mVideoView.removeOnLayoutChangeListener(this);
            }
        });
        // Toggling the underlay updates the local flag, the live preview and the dialog together,
        // so the rendered image matches what is on screen.
        sc_see.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MusicUtil.INSTANCE.playOpen();
            isDrawNormalBg = isChecked;
            mVideoView.setDrawNormalBg(isChecked);
            shareResDialog.setDrawNormalBg(isChecked);
            showMsg(getString(isChecked ? R.string.share_open_underlay : R.string.share_close_underlay));
            StatisticalUtils.uMengEvent(mContext, isChecked ? "share_open_layer" : "share_close_layer");
        });
        // These ids are routed to onUnDoubleClickView below.
        addClickListener(new int[]{R.id.iv_share_ins, R.id.iv_share_face, R.id.iv_share_local, R.id.iv_share_more, R.id.iv_share_twi,
                R.id.ll_share, R.id.iv_back, R.id.iv_right_back, R.id.tv_copy});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The video view, dialog and color selector are released here. The color selector may
        // never have been created, hence its null check.
        mVideoView.destroy();
        if (shareResDialog != null) {
            shareResDialog.destroy();
        }
        if (mColorSelectorView != null) {
            mColorSelectorView.destroy();
        }
    }

    @Override
    protected void onUnDoubleClickView(View v) {
        super.onUnDoubleClickView(v);
        int id = v.getId();
        if (id == R.id.ll_share) {
            MusicUtil.INSTANCE.playOpen();
            onVisibleShare();
        } else if (id == R.id.iv_back) {
            MusicUtil.INSTANCE.playClose();
            onClickLast();
        } else if (id == R.id.iv_right_back) {
            MusicUtil.INSTANCE.playClose();
            onBackClick();
        } else if (id == R.id.tv_copy) {
            MusicUtil.INSTANCE.playOpen();
            onClickCopy();
        } else if (id == R.id.iv_share_ins || id == R.id.iv_share_face || id == R.id.iv_share_local ||
                id == R.id.iv_share_more || id == R.id.iv_share_twi) {
            MusicUtil.INSTANCE.playOpen();
            onShareClick(v);
        }
    }

    private void onBackClick() {
        // Result 10001 marks an exit through the right-hand close button; onClickLast uses 10002
        // for a normal back exit from the game view.
        setResult(10001);
        finish();
    }

    private void onClickCopy() {
        CopyUtils.copyContent(mContext, getString(R.string.share_copy_content));
        int size = (int) ScreenUtils.dip2px(70);
        DialogUtils.showShareSaveDialog(mContext, getString(R.string.share_copy_success), size, size);
        StatisticalUtils.uMengEvent(mContext, "share_copy");
    }

    /**
     * Back works in two stages. If the share panel is up, it slides out and the background picker
     * slides back in once the animation ends. Otherwise the activity finishes, with result 10002
     * when opened from the game view, or by asking MainPresenter to show an ad otherwise.
     */
    private void onClickLast() {
        if (ll_share_to.getVisibility() == View.VISIBLE) {
            Animation animationHide = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom);
            animationHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // View changes are deferred to onAnimationEnd so the panel is not hidden
                    // before its exit animation finishes.
                    ll_share_to.setVisibility(View.INVISIBLE);
                    sc_see.setVisibility(View.GONE);
                    if (!isFromGameView) {
                        iv_back.setVisibility(View.GONE);
                    }
                    showSelectColor();
                    ll_select_bg.setVisibility(View.VISIBLE);
                    Animation animationShow = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom);
                    ll_select_bg.startAnimation(animationShow);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            ll_share_to.startAnimation(animationHide);
        } else {
            if (isFromGameView) {
                setResult(10002);
            }
            finish();
            if (!isFromGameView) {
                MainPresenter.Companion.sendOrderShowAd(mContext);
            }
        }
    }

    /**
     * Reverse of the first stage of onClickLast: the picker animates out, then the underlay
     * checkbox, back arrow and share panel appear and the panel animates in.
     */
    private void onVisibleShare() {
        Animation animationHide = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom);
        animationHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isFromGameView) {
                    iv_back.setVisibility(View.VISIBLE);
                }
                ll_select_bg.setVisibility(View.INVISIBLE);
                showSelectColor();
                sc_see.setVisibility(View.VISIBLE);
                ll_share_to.setVisibility(View.VISIBLE);
                Animation animationShow = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom);
                ll_share_to.startAnimation(animationShow);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll_select_bg.startAnimation(animationHide);
    }

    private void onShareClick(View v) {
        // ShareUtil can veto a target before any permission prompt is shown.
        if (!ShareUtil.checkShare(v.getId(), mContext)) {
            return;
        }
        // Stores the clicked id so that, if a permission prompt interrupts,
        // onRequestPermissionsResult can reopen the dialog for the same button.
        shareResDialog.setClickViewId(v.getId());
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // From API 33 (TIRAMISU) the media-images permission is checked in place of
        // external-storage write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        }
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    REQUEST_EXTERNAL_STORAGE);
        } else {
            // Passes whether the local-save button was the one pressed.
            shareResDialog.show(v.getId() == R.id.iv_share_local);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes here and is paused in onPause, so the replay only runs while the screen
        // is in the foreground.
        mVideoView.rePlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    public void onBackPressed() {
        // Hardware back goes through the same two-stage logic as the on-screen back arrow.
        onClickLast();
    }

    @Override
    public void onCreateImage(boolean onlySave) {
        if (mBaseGradient != null) {
            // Logs a separate event when the background is still the untouched default, meaning
            // mode 0 with a white color.
            StatisticalUtils.uMengEvent(mContext, mBaseGradient.getMode() == 0 && mBaseGradient.getDefaultColor() == Color.WHITE ? "share_img_un_select_color" : "share_img_select_color");
        }
        String newPath;
        if (onlySave) {
            // A local save goes to the external image path, and every other share target to the
            // app's inside share folder. The random UUID names keep successive images from
            // overwriting each other.
            newPath = EWPathUtil.getExternalImagePath(UUID.randomUUID().toString() + ".png");
        } else {
            newPath = EWPathUtil.getInsideShareImagePath(mContext, UUID.randomUUID().toString() + ".png");
        }
        final String path = newPath;

        new RxJavaCreate<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws JSONException {
                super.subscribe(emitter);
                // Files already in the inside share folder are deleted before a new image is made.
                // A failed delete is only logged, and rendering still goes on.
                FileUtils.recursiveFile(EWPathUtil.getInsideShareImageDirPath(mContext), file -> {
                    if (!file.delete()) {
                        LogUtils.err("onCreateImage", file.getPath() + " delete fail!!");
                    }
                });
                boolean result;
                PlayInfoBean playInfoBean = PlayInfoHelper.getInstance().getGameConfigByCode(code);
                // Without a play record for the code, no image is made. The screen size is passed,
                // so the square side is the shorter screen dimension.
                result = playInfoBean != null && createShareImage(path, playInfoBean.path, playInfoBean.code, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                // An empty string signals failure; onNext checks for it instead of receiving an
                // error.
                emitter.onNext(result ? path : "");
            }

            @Override
            public void onNext(String path) {
                super.onNext(path);
                if (!TextUtils.isEmpty(path)) {
                    shareResDialog.createImageResult(path);
                    // The save-confirmation dialog is skipped if the activity is already
                    // finishing, since it would then have no live window to attach to.
                    if (onlySave && !isFinishing()) {
                        DialogUtils.showShareSaveDialog(mContext);
                    }
                } else {
                    showMsg(getString(R.string.make_img_fail));
                }
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && (PermissionUtil.isGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) || PermissionUtil.isGranted(mContext, Manifest.permission.READ_MEDIA_IMAGES))) {
                    // permission was granted, yay! Do the task you need to do.
                    if (shareResDialog != null) {
                        shareResDialog.show(shareResDialog.getClickViewId() == R.id.iv_share_local);
                    }
                } else {
                    String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        permission = Manifest.permission.READ_MEDIA_IMAGES;
                    }
                    // shouldShowRequestPermissionRationale is false once the user has chosen not
                    // to be asked again. In that case a Snackbar offers a shortcut to this app's
                    // system settings page.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        Snackbar.make(ll_index, getString(R.string.shape_permissions_tip), Snackbar.LENGTH_LONG).setAction(getString(R.string.shape_setting),
                                view -> {
                                    Intent intent = new Intent();
                                    // FLAG_ACTIVITY_NEW_TASK opens the settings screen as its own
                                    // task rather than on top of this activity's back stack.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                }).show();
                    }
                }
            }
        }
    }

    /**
     * The selector is created lazily, once, and attached to the decor view. Each later call just
     * shows it again. Its callback stores the new gradient and pushes it to the dialog and the
     * preview.
     */
    private void showSelectColor() {
        if (mColorSelectorView == null) {
            mColorSelectorView = new ColorSelectorView(mContext, getWindow().getDecorView(), gradient -> {
                mBaseGradient = gradient;
                shareResDialog.setBackgroundColor(gradient);
                mVideoView.setBackgroundColor(gradient);
                // Pausing and then replaying restarts the preview so the new background shows at
                // once.
                mVideoView.pause();
                mVideoView.rePlay();
            });
        }
        mColorSelectorView.show();
    }

    /**
     * The toast view is created on first use, anchored to ll_index, and reused for later messages.
     */
    private void showMsg(String msg) {
        if (mToastView == null) {
            mToastView = new ToastView(mContext, ll_index);
        }
        mToastView.show(msg);
    }
}
