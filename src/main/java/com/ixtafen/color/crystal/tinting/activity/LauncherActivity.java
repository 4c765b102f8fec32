/*
 * Runs the splash screen: it plays a frame animation while, in parallel, it prepares first-run
 * preferences and copies bundled puzzle, theme and rotation assets into app storage with matching
 * database records. Two independent paths, the setup task and the animation task, each call
 * startIndexActivity once when they finish or fail. A shared AtomicInteger that starts at 2 lets
 * only the second of those calls open MainActivity, so the main screen appears only after both the
 * copy and the animation delay are done. Back presses are ignored so the splash cannot be left
 * early.
 */
package com.ixtafen.color.crystal.tinting.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.base.MainApplication;
import com.ixtafen.color.crystal.tinting.base.activity.EWBaseActivity;
import com.ixtafen.color.crystal.tinting.config.AnyConstant;
import com.ixtafen.color.crystal.tinting.config.Config;
import com.ixtafen.color.crystal.tinting.database.dao.RotaDbHelper;
import com.ixtafen.color.crystal.tinting.database.dao.SvgInfoHelper;
import com.ixtafen.color.crystal.tinting.database.dao.ThemeInfoHelper;
import com.ixtafen.color.crystal.tinting.database.obj.RotaInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.tinting.model.ExtrasInfo;
import com.ixtafen.color.crystal.tinting.model.GameResConfigInfo;
import com.ixtafen.color.crystal.tinting.model.TopicsInfo;
import com.ixtafen.color.crystal.tinting.utils.AdUtils;
import com.ixtafen.color.crystal.tinting.utils.EWPathUtil;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.ixtafen.color.crystal.tinting.utils.GameResUpdateUtil;
import com.ixtafen.color.crystal.tinting.utils.GameResUtil;
import com.ixtafen.color.crystal.tinting.utils.TimeUtil;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.WindowUtil;
import com.zaldelia.utils.rxjava.RxJavaCreate;
import com.google.gson.Gson;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public class LauncherActivity extends EWBaseActivity {
    /**
     * Count of outstanding startup paths, starting at 2 for the setup task and the animation task.
     * Each path must decrement it exactly once, or the main screen either never opens or opens too
     * soon.
     */
    private final AtomicInteger LOCK = new AtomicInteger(2);
    /**
     * Kept so onDestroy can stop the animation; null until the drawable loads and again after it
     * is released.
     */
    private AnimationDrawable mAnimationDrawable;
    private AppCompatImageView iv_anim;

    /**
     * Wraps the setup steps in an RxJavaCreate task. initValue must run first, because
     * copyGameResImage reads GET_LAST_UP_SVG_TIME, which initValue sets on first launch, and
     * because initValue checks the SVG table before this launch's inserts fill it. Completion and
     * error both count down LOCK, so a failed setup still lets the app go on.
     */
    private void copyLocalRes() {
        new RxJavaCreate() {

            @Override
            public void subscribe(ObservableEmitter emitter) throws JSONException {
                super.subscribe(emitter);
                initValue();
                copyGameResImage();
                copyRotaRes();
                emitter.onComplete();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                startIndexActivity();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                startIndexActivity();
            }

        };
    }

    /**
     * Registers bundled rotation SVGs listed in rota_res_location.config. Entries whose code is
     * already in the rotation table are skipped, and so are entries whose target file already
     * exists, so a file on disk without a row is not registered here. Each successful copy becomes
     * a new row with state 0 and the current time as its change time. All new rows go to
     * insertNotExists in one batch, which also runs when the list is empty.
     */
    private void copyRotaRes() {
        String str = FileUtils.readAssetFile(MainApplication.CONTEXT, "rota_res_location.config");
        if (!TextUtils.isEmpty(str)) {
            try {
                Gson gson = new Gson();
                GameResConfigInfo gameResConfigInfo = gson.fromJson(str, GameResConfigInfo.class);
                if (gameResConfigInfo != null && gameResConfigInfo.extras != null) {
                    List<ExtrasInfo> extrasList = gameResConfigInfo.extras;
                    List<RotaInfoBean> addList = new ArrayList<>();
                    List<RotaInfoBean> dbSvgList = RotaDbHelper.Companion.getINSTANCE().getRotaInfos();
                    // Only the keys are consulted, giving constant-time lookup of codes already
                    // stored.
                    Map<String, String> svgCodeMap = new HashMap<>();
                    for (RotaInfoBean tempSvg : dbSvgList) {
                        svgCodeMap.put(tempSvg.getCode(), tempSvg.getCode());
                    }

                    for (ExtrasInfo extras : extrasList) {
                        if (!svgCodeMap.containsKey(extras.code)) {
                            String svgAssetPath = EWPathUtil.getAssetGameRotaSvgPath(extras.name);
                            String svgPath = EWPathUtil.getGameRotaResSvgPath(mContext, extras.name);
                            File svgFile = new File(svgPath);
                            if (!svgFile.exists()) {
                                boolean isCopyDone = FileUtils.copyFile(MainApplication.CONTEXT,
                                        svgAssetPath, svgPath,
                                        false, true);
                                if (isCopyDone) {
                                    RotaInfoBean rotaBean = new RotaInfoBean();
                                    rotaBean.setCode(extras.code);
                                    rotaBean.setSvgPath(svgPath);
                                    rotaBean.setVersion(extras.version);
                                    rotaBean.setShowAt(extras.createdAt);
                                    long changeTime = System.currentTimeMillis();
                                    rotaBean.setChangeTime(changeTime);
                                    rotaBean.setState(0);
                                    // Type is 0 for free entries, otherwise 1 when a video can
                                    // unlock the entry and 2 if not; isFree takes precedence, so
                                    // isFree false with isCanVideo true gives 1.
                                    rotaBean.setType(extras.isFree? 0: extras.isCanVideo ? 1 : 2);
                                    addList.add(rotaBean);
                                }
                            }
                        }
                    }

                    RotaDbHelper.Companion.getINSTANCE().insertNotExists(addList);
                }
            } catch (Exception e) {
                LogUtils.err("copyRotaRes", e.getMessage());
            }
        }
    }

    /**
     * Imports bundled themes and puzzles from low_res_local.config in two stages. Themes come
     * first so puzzles in the same file can link to a theme created in this pass; a puzzle gets a
     * row only after both its SVG and its preview image are copied. The tutorial SVG is copied at
     * the end whether or not the config could be read or parsed.
     */
    private void copyGameResImage() {
        String str = FileUtils.readAssetFile(MainApplication.CONTEXT, "low_res_local.config");
        if (!TextUtils.isEmpty(str)) {
            try {
                Gson gson = new Gson();
                GameResConfigInfo gameResConfigInfo = gson.fromJson(str, GameResConfigInfo.class);
                if (gameResConfigInfo != null) {
                    Map<String, ThemeInfoBean> themeMap = GameResUpdateUtil.getThemeMap();
                    boolean isCopyDone;
                    List<ThemeInfoBean> addList = new ArrayList<>();
                    Map<String, ThemeInfoBean> addMap = new HashMap<>();
                    for (TopicsInfo topicsInfo : gameResConfigInfo.topics) {
                        // Skips themes already stored under the same name and entries flagged for
                        // iOS; the name, not the code, is what identifies a theme here.
                        if (!themeMap.containsKey(topicsInfo.name) && !topicsInfo.isIOS) {
                            String assetPath = EWPathUtil.getAssetGameGroupImgPath(topicsInfo.img);
                            String outPath = EWPathUtil.getGameResGroupImagePath(mContext, topicsInfo.img);
                            isCopyDone = FileUtils.copyFile(MainApplication.CONTEXT, assetPath,
                                    outPath,
                                    false, true);
                            if (isCopyDone) {
                                ThemeInfoBean infoBean = new ThemeInfoBean();
                                // Each new theme gets a fresh random code; puzzles below refer to
                                // themes by this code, not by name.
                                infoBean.code = UUID.randomUUID().toString();
                                infoBean.name = topicsInfo.name;
                                infoBean.nameLanguage = topicsInfo.nameLanguage;
                                infoBean.title = topicsInfo.title;
                                infoBean.bgColor = topicsInfo.bgColor;
                                infoBean.btColor = topicsInfo.btColor;
                                infoBean.createdAt = topicsInfo.createdAt;
                                infoBean.updatedAt = topicsInfo.updatedAt;
                                addList.add(infoBean);
                                // Indexed by name so the puzzle loop can find themes created in
                                // this same call, which the themeMap snapshot taken earlier does
                                // not contain.
                                addMap.put(infoBean.name, infoBean);
                            }
                        }
                    }

                    if (addList.size() > 0) {
                        ThemeInfoHelper.getInstance().insertOrUpThemeInfos(addList);
                    }

                    if (gameResConfigInfo.extras != null) {
                        long lastUpSvgTime = GameConfigUtil.GET_LAST_UP_SVG_TIME.getValue();
                        Map<String, SvgInfoBean> svgInfoMap = GameResUpdateUtil.getSvgMap();
                        List<SvgInfoBean> svgAddList = new ArrayList<>();
                        for (ExtrasInfo extra : gameResConfigInfo.extras) {
                            // Puzzles are matched by name; a name already stored is skipped
                            // without copying.
                            if (!svgInfoMap.containsKey(extra.name)) {
                                String svgAssetPath = EWPathUtil.getAssetGameSvgPath(extra.name);
                                String imageAssetPath = EWPathUtil.getAssetGameImgPath(extra.img);
                                String svgPath = EWPathUtil.getGameResSvgPath(mContext, extra.name);
                                String imagePath = EWPathUtil.getGameResImagePath(mContext, extra.img);
                                boolean isSvgCopyDone = FileUtils.copyFile(MainApplication.CONTEXT, svgAssetPath, svgPath, false, true);
                                boolean isImgCopyDone = FileUtils.copyFile(MainApplication.CONTEXT, imageAssetPath, imagePath, false, true);
                                // A row is added only when both files copied; if just one copy
                                // succeeded, that file stays on disk without a row.
                                if (isSvgCopyDone && isImgCopyDone) {
                                    String themeCode;
                                    // Theme lookup order: themes created in this call, then
                                    // previously stored themes, then a fixed fallback code when
                                    // the name matches neither.
                                    ThemeInfoBean tempInfoBean = addMap.get(extra.theme);
                                    if (tempInfoBean == null) {
                                        tempInfoBean = themeMap.get(extra.theme);
                                    }
                                    if (tempInfoBean == null) {
                                        themeCode = "0000-0000-0000-0000";
                                    } else {
                                        themeCode = tempInfoBean.code;
                                    }

                                    // Update time stays 0 unless test mode is off and the puzzle's
                                    // createdAt equals Config.ASSET_GRE_SHOW_AT; only those
                                    // puzzles take the stored last-update time, which initValue
                                    // sets to two days before midnight on first launch.
                                    long upTime = 0L;
                                    if (!Config.IS_TEST_OLD_USE_SVG_MODE && extra.createdAt == Config.ASSET_GRE_SHOW_AT) {
                                        upTime = lastUpSvgTime;
                                    }
                                    svgAddList.add(GameResUtil.INSTANCE.getSvgInfoBean(svgPath, imagePath,
                                            themeCode, extra, upTime));
                                }
                            }
                        }

                        if (svgAddList.size() > 0) {
                            SvgInfoHelper.getInstance().insertOrUpSvgInfos(svgAddList);
                        }
                    }

                }

            } catch (Exception e) {
                LogUtils.err("copyGameResImage", e.getMessage());
            }
        }
        // Sits outside the config checks, so the tutorial puzzle file is copied even when the
        // config is empty or unparsable; the copy result is ignored and no row is created for it.
        final String tutorialSvgFileName = AnyConstant.COURSE_PUZZLE_SVG_NAME;
        String tutorialSvgPath = EWPathUtil.getGameResSvgPath(mContext, tutorialSvgFileName);
        FileUtils.copyFile(MainApplication.CONTEXT, AnyConstant.COURSE_PUZZLE_ASSET_SVG, tutorialSvgPath, false, true);
    }

    /**
     * Applies one-time preference migrations keyed by the GAME_CHECK_ON_* flags: each block runs
     * only while its flag is true and then clears it, so a migration never repeats. Results depend
     * on IS_FIRST_GAME, and ads stay disabled while it is true. Example: on a first game with
     * GAME_CHECK_ON_14 still set, the zoom hint count becomes 3, GAME_IS_PLAYED becomes false, and
     * the flag is cleared.
     */
    private void initValue() {
        boolean isFirstGame = GameConfigUtil.IS_FIRST_GAME.value();
        AdUtils.INSTANCE.setCanShowAd(!isFirstGame);
        if ((boolean) GameConfigUtil.GAME_CHECK_ON_14.value()) {
            GameConfigUtil.GAME_IS_SHOW_ZOOM_COUNT.value(isFirstGame ? 3 : 0);
            GameConfigUtil.GAME_IS_PLAYED.value(!isFirstGame);
            GameConfigUtil.GAME_CHECK_ON_14.value(false);
        }
        if ((boolean) GameConfigUtil.GAME_CHECK_ON_20.value()) {
            GameConfigUtil.IS_SHOW_GAME_FILTER.value(!isFirstGame);
            GameConfigUtil.IS_SHOW_GAME_NUMBER.value(!isFirstGame);
            if (isFirstGame) {
                GameConfigUtil.GAME_OPEN_FILTER.value(false);
            }
            GameConfigUtil.GAME_CHECK_ON_20.value(false);
        }
        if ((boolean) GameConfigUtil.GAME_CHECK_ON_27.value()) {
            GameConfigUtil.GAME_CHECK_ON_27.setValue(false);
            GameConfigUtil.IS_COLOR_FREE_USER.setValue(!isFirstGame);
        }
        // A value of -1 means never set. It becomes 1 when the SVG table is empty, as on a fresh
        // install before this launch's copy, and 0 when puzzles already exist or test mode is on.
        // The last-update time is set in the same step, so it is written only once.
        if (((int) GameConfigUtil.AFTER_31_USER.getValue()) == -1) {
            if (Config.IS_TEST_OLD_USE_SVG_MODE) {
                GameConfigUtil.AFTER_31_USER.setValue(0);
            } else {
                GameConfigUtil.AFTER_31_USER.setValue(SvgInfoHelper.getInstance().getImages().size() <= 0 ? 1 : 0);
            }
            // two days before today's midnight
            GameConfigUtil.GET_LAST_UP_SVG_TIME.setValue(TimeUtil.INSTANCE.getZeroHour() - 172800000L);
        }
    }

    /**
     * Not calling super keeps the system back action from closing the splash before LOCK reaches
     * zero.
     */
    @Override
    public void onBackPressed() {
        //禁用系统按钮
    }

    /**
     * decrementAndGet is atomic, so only the call that takes LOCK from 1 to 0 opens MainActivity,
     * whichever path makes it. The first call only drops it from 2 to 1, and any later call takes
     * it below zero and does nothing.
     */
    private void startIndexActivity() {
        if (LOCK.decrementAndGet() == 0) {
            GameConfigUtil.IS_SHOW_POLICY.setValue(true);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        WindowUtil.INSTANCE.fixWindow(getWindow(), 0, true, false, false);
        return R.layout.activity_launcher;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the frame animation and detaches it from the view so the destroyed activity does
        // not keep its frames alive; the null checks cover an animation that never loaded.
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawable = null;
        }
        if (iv_anim != null) {
            iv_anim.setBackgroundResource(0);
            iv_anim.setBackground(null);
        }
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        // Starts the setup path, one of the two holders of LOCK.
        copyLocalRes();
    }

    @Override
    protected void onInitView() {
        iv_anim = findViewById(R.id.iv_anim);
        // Second holder of LOCK: loads the animation inside an RxJavaCreate task, then counts down
        // either after a 2000 ms display or at once on failure.
        new RxJavaCreate<AnimationDrawable>() {

            @Override
            public void subscribe(ObservableEmitter emitter) throws JSONException {
                super.subscribe(emitter);
                AnimationDrawable animationDrawable = null;
                try {
                    animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(mContext, R.drawable.star_up);
                } catch (OutOfMemoryError e) {
                    emitter.onError(e);
                    return;
                } catch (Exception e) {
                    emitter.onError(e);
                    return;
                }
                if (animationDrawable != null) {
                    emitter.onNext(animationDrawable);
                } else {
                    // A null drawable is handled like a load failure and leads to the static frame
                    // fallback.
                    emitter.onError(new Throwable("AnimationDrawable is null!!"));
                }
                emitter.onComplete();
            }

            @Override
            public void onNext(AnimationDrawable animationDrawable) {
                super.onNext(animationDrawable);
                iv_anim.setBackgroundDrawable(animationDrawable);
                mAnimationDrawable = animationDrawable;
                mAnimationDrawable.start();
                // The lock is counted down 2000 ms after the animation starts, so the splash shows
                // for at least that long even when the copy finishes first.
                iv_anim.postDelayed(() -> startIndexAfterDelay(), 2000);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // Shows a single static frame and counts down right away, with no 2000 ms wait.
                iv_anim.setImageResource(R.drawable.starup_051);
                startIndexAfterDelay();
            }

            private void startIndexAfterDelay() {
                startIndexActivity();
            }

        };
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A decor height of 0 means layout has not happened yet, so the measurement is skipped.
        if (hasFocus && getWindow().getDecorView().getHeight() > 0) {
            View contentView = findViewById(R.id.view);
            int[] location = new int[2];
            contentView.getLocationInWindow(location);
            float menuY = location[1];
            // Only a view near the top counts as offset by a system bar. With a window 2000 px
            // tall the limit is 200 px, so a view at y=80 stores 80 while one at y=300 is ignored.
            float maxMenuY = getWindow().getDecorView().getHeight() / 10f;
            if (menuY < maxMenuY) {
                WindowUtil.INSTANCE.setSystemMenuHeight((int) menuY);
            }
        }
        if (hasFocus) {
            // Reapplied on every focus gain, not only the first.
            WindowUtil.INSTANCE.fixWindow(getWindow(), 0, true, false, false);
        }
    }

}
