/*
 * Keeps the local theme and SVG database in step with the online config. checkOnlineConfig
 * downloads the version file, stores its stop flag, and compares its svg version with the stored
 * NET_SVG_FILE_VERSION. On any difference it downloads the v3 config, and upConfig parses it: it
 * adds new themes first, then new SVGs and version bumps, saves the version, and broadcasts if
 * anything changed. Themes must be stored before SVGs because new SVGs take their theme code from
 * the database. downloadImage and downloadSvgFile fetch single files and report completion through
 * MainPresenter.
 */
package com.ixtafen.color.crystal.tinting.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixtafen.color.crystal.tinting.base.MainApplication;
import com.ixtafen.color.crystal.tinting.database.dao.SvgInfoHelper;
import com.ixtafen.color.crystal.tinting.database.dao.ThemeInfoHelper;
import com.ixtafen.color.crystal.tinting.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.tinting.game.utils.StatisticalUtils;
import com.ixtafen.color.crystal.tinting.listener.OnResultListener;
import com.ixtafen.color.crystal.tinting.model.ConfigVersion;
import com.ixtafen.color.crystal.tinting.model.ExtrasInfo;
import com.ixtafen.color.crystal.tinting.model.GameResConfigInfo;
import com.ixtafen.color.crystal.tinting.model.TopicsInfo;
import com.ixtafen.color.crystal.tinting.presenter.MainPresenter;
import com.zaldelia.download.handler.Downloader;
import com.zaldelia.download.imp.DownloadListenerImp;
import com.zaldelia.download.model.DownloadBean;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.rxjava.RxJavaCreate;
import com.google.gson.Gson;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

public class GameResUpdateUtil {

    /**
     * 获得所有主题
     */
    public static Map<String, ThemeInfoBean> getThemeMap(){

        // Keys themes by name, matching the theme names used in the config. If two rows share a
        // name, the later one wins.
        List<ThemeInfoBean> list = ThemeInfoHelper.getInstance().getImageGroups();

        Map<String, ThemeInfoBean> map = new HashMap<>();

        for (ThemeInfoBean bean : list){
            map.put(bean.name, bean);
        }

        list.clear();

        return map;
    }

    /**
     * 获得所有的图片
     */
    public static Map<String, SvgInfoBean> getSvgMap(){

        // Keyed by SVG name, the same value the config's extras entries carry in their name field.
        List<SvgInfoBean> list = SvgInfoHelper.getInstance().getImages();

        Map<String, SvgInfoBean> map = new HashMap<>();

        for (SvgInfoBean bean : list){
            map.put(bean.name, bean);
        }

        list.clear();

        return map;
    }


    /**
     * 应用配置文件
     *
     * @param configUrl gson的配置文件的路径
     */
    static void applyConfigJson(String configUrl, int version) {

        upConfig(configUrl, version);
    }

    /**
     * 对于最新版本进行对比
     * 判断是否需要去下载
     *
     * @param version 服务器上的版本
     */
    static void onVersionChecked(int version) {
        checkConfigVersion(version);
    }

    private static void upConfig(@NonNull String path, int newVersion) {

        // 取出json数据
        new RxJavaCreate() {

            // 更新完毕
            @Override
            public void onNext(Object changed) {
                super.onNext(changed);
                // The emitted Boolean says whether themes or SVGs changed.
                boolean isNeedUp = (boolean) changed;

                // The new version is stored for any parsed config, even one with no changes, so
                // the same version is not fetched again. If parsing fails, nothing is emitted and
                // the old version stays, so the next check retries.
                GameConfigUtil.NET_SVG_FILE_VERSION.value(newVersion);

                // 通知更新
                if (isNeedUp) {
                    MainPresenter.Companion.sendNewConfigBroadcast(MainApplication.CONTEXT);
                }

            }

            // 读文件
            @Override
            public void subscribe(ObservableEmitter emitter) throws JSONException {
                super.subscribe(emitter);

                String info =
                    FileUtils.readFile(path, "UTF-8");

                try {
                    // Gson returns null for empty input, and in that case nothing is emitted.
                    GameResConfigInfo gson = new Gson().fromJson(info, GameResConfigInfo.class);

                    // Themes are updated before SVGs so that new SVGs can find their theme's code
                    // in the database.
                    if (gson != null) {

                        // 更新主题
                        boolean isThemeNeedUp = GameResUpdateUtil.updateThemeGroups(gson);

                        // 更新图片
                        boolean isSvgNeedUp = GameResUpdateUtil.updateSvgResources(gson);

                        // Both updates have already run before this test, so an SVG change is
                        // never skipped because a theme changed.
                        if (isThemeNeedUp || isSvgNeedUp) {

                            emitter.onNext(true);
                        } else {
                            emitter.onNext(false);
                        }

                    }

                } catch (Exception e) {
                    // 对数据不做任何处理
                }


                // Completes in every case, including after a swallowed exception.
                emitter.onComplete();
            }
        };
    }

    /**
     * @return true done
     */
    static boolean updateThemeGroups(GameResConfigInfo info) {
        return updateGroup(info);
    }

    /**
     * @return true for done
     */
    static boolean updateSvgResources(GameResConfigInfo info) {
        return updateRes(info);
    }

    /**
     * 进行版本检测
     * 本地的version如果和服务器上一致时
     * 默认服务器不会更新
     *
     * @param newVersion 新的版本号
     */
    private static void checkConfigVersion(int newVersion) {


        int oldVersion =
            GameConfigUtil.NET_SVG_FILE_VERSION.value();

        // Any difference triggers a download, not only a higher number. With a stored 5, a server
        // 5 returns here, while a server 6 or 4 both fetch the config.
        if (oldVersion == newVersion) {
            return;
        }

        // 假如不同，下载新的配置文件
        downloadGameResConfig(newVersion);
    }

    /**
     * 下载新的配置文件
     */
    private static void downloadGameResConfig(int version) {

        // The listener captures version, so the value stored after parsing is the one from the
        // version file that triggered this download.
        OnResultListener<String> listener = new OnResultListener<String>() {
            @Override
            public void onSuccess(String path) {
                applyConfig(path);
            }

            private void applyConfig(String path) {
                // 进行一次变更
                applyConfigJson(path, version);
            }

            @Override
            public void onError(Throwable err) {
                // A failed download is only logged. The stored version is untouched, so the next
                // check tries again.
                LogUtils.err("downloadGameResConfig", err.getMessage());
            }
        };

        downGameResConfig(listener);
    }

    /**
     * 下载配置文件
     * @param listener 最终的执行回掉
     */
    private static void downGameResConfig(OnResultListener<String> listener) {

        // The local copy always uses the v3 name, even in debug builds where the URL points at the
        // test config.
        String path = EWPathUtil.getGameConfigFilePath(
            MainApplication.CONTEXT, AppConstantUtil.GAME_CONFIG_V3_FILE_NAME);

        Downloader.with(MainApplication.CONTEXT)
                  .url(AppConstantUtil.getResConfigUrl())
                  .first(true)
                  .outPath(path)
                  .reload()
                  .addSubscriber(new DownloadListenerImp() {
                      @Override
                      public void onDownloadComplete(String dId, String path, Object passData) {
                          super.onDownloadComplete(dId, path, passData);
                          // path here is the path the downloader reports, which shadows the local
                          // path above.
                          listener.onSuccess(path);
                      }

                      @Override
                      public void onDownloadErr(String dId, String path, Throwable err, Object passData) {
                          super.onDownloadErr(dId, path, err, passData);
                          listener.onError(err);
                      }
                  }).push();
    }


    /**
     * 下载预览图
     *
     * @param code 预览图的名字
     */
    public static void downloadImage(String code) {
        // The code names both the remote object and the local file: code abc gives
        // images%2Fabc.png remotely and group_image/image/abc.png locally.
        String requestUrl = AppConstantUtil.getUrlImageHome(code + ".png");
        // 存放的路径
        String localPath = EWPathUtil.getGameResGroupImagePath(
            MainApplication.CONTEXT, code + ".png");

        Downloader.with(MainApplication.CONTEXT)
                  .url(requestUrl)
                  .level(DownloadBean.LEVEL.HIGH)
                  .outPath(localPath)
                  .flag(code)
                  .addSubscriber(new DownloadListenerImp() {
                      @Override
                      public void onDownloadComplete(String dId, String path, Object passData) {
                          super.onDownloadComplete(dId, path, passData);
                          // passData returns the value given to flag, so the broadcast carries the
                          // image code.
                          String code = (String) passData;

                          MainPresenter.Companion.sendDownloadImageUp(code);
                      }

                  })
                  .push();

    }

    /**
     * 对Svg下载的封装处理
     * <pre>
     *     1. 下载svg
     *     2. 生成svg预览图
     *     3. 发送通知，sendDownloadSvgUp
     * </pre>
     *
     * @param code 传递的filecode
     * @param path 下载的请求路径
     */
    public static void downloadSvgFile(final String code, String path) {

        // The same relative path names the server object and the local file under gameRes.
        String requestUrl = AppConstantUtil.getUrlTjHome(path);
        // 存放的路径
        String localPath = EWPathUtil.getGameResSvgPath(MainApplication.CONTEXT, path);

        Downloader.with(MainApplication.CONTEXT)
                  .url(requestUrl)
                  .outPath(localPath)
                  .flag(code)
                  .addSubscriber(new DownloadListenerImp() {
                      @Override
                      public void onDownloadComplete(String dId, String path, Object passData) {
                          super.onDownloadComplete(dId, path, passData);
                          String code = (String) passData;

                          MainPresenter.Companion.sendDownloadSvgUp(code);
                      }

                      @Override
                      public void onDownloadDoneOnThread(String dId, String path, Object passData) {
                          super.onDownloadDoneOnThread(dId, path, passData);
                          String code = (String) passData;

                          // The preview file is named after the code, so no preview is made
                          // without one.
                          if (TextUtils.isEmpty(code)) {
                              return;
                          }

                              // Previews go to gameRes/image/<code>.png. An existing preview is
                              // kept, so an SVG downloaded again after a version bump keeps its
                              // old preview.
                              String previewPath = EWPathUtil.getGameResImagePath(MainApplication.CONTEXT, code + ".png");
                              File file = new File(previewPath);

                              // 不存在才做预览图
                              if (!file.exists()) {
                                  ImageUtils.INSTANCE.createPreviewImage(path, previewPath, 500, 500);
                              }

                      }
                  })
                  .push();

    }


    /**
     * 更新资源
     */
    private static boolean updateRes(@NonNull GameResConfigInfo info) {

        // Returns false at once when the config has no extras.
        List<ExtrasInfo> extras = info.extras;

        if (extras == null){
            return false;
        }


        Map<String, ThemeInfoBean> themeMap = GameResUpdateUtil.getThemeMap();

        Map<String, SvgInfoBean> resBeanMap = GameResUpdateUtil.getSvgMap();

        List<SvgInfoBean> addSource = new ArrayList<>();

        // 是否有资源需要更新
        boolean isNeedUp = false;

        // 是否有已有图片的版本变更
        boolean isVersionUp = false;


        for (ExtrasInfo resBean : extras) {


            // Local file for this entry, used both for a new record and for deleting an outdated
            // copy.
            String path = EWPathUtil.getGameResSvgPath(MainApplication.CONTEXT, resBean.name);

            SvgInfoBean bean = resBeanMap.get(resBean.name);

            // A name that is not in the database is a new picture. Its theme is looked up by the
            // theme name given in the config.
            if (bean == null) {

                ThemeInfoBean themeInfoBean = themeMap.get(resBean.theme);

                // Falls back to the same code as AppConstantUtil.SYS_TEXTURE_GROUP_CODE when the
                // theme is not in the database.
                String themeCode = "0000-0000-0000-0000";
                if (themeInfoBean != null){
                    themeCode = themeInfoBean.code;
                }

                // 新增的图片必然是没有下载过的
                SvgInfoBean svgInfoBean = GameResUtil.INSTANCE.getSvgInfoBean(path, null, themeCode, resBean, 0);

                // New records are collected here and inserted in one call after the loop.
                addSource.add(svgInfoBean);
                isNeedUp = true;
                continue;
            }


            String code = bean.code;

            // Only a strictly higher server version counts; an equal or lower version leaves the
            // record alone.
            if (resBean.version > bean.version){
                SvgInfoHelper.getInstance().changeVersion(code, resBean.version);

                // Only a copy already on disk is deleted and downloaded again. A picture not yet
                // on disk just gets its new version number.
                if (new File(path).exists()) {

                    // 覆盖之前的svg数据
                    new File(path).delete();

                    // 重新下载（文件夹中原来的，删掉并没有删除下载记录）
                    downloadSvgFile(code, resBean.name);
                }

                isNeedUp = true;
                isVersionUp = true;
            }

        }



        // 保存到数据库
        if (addSource.size() > 0) {
            // isNeedUp becomes the insert result, kept true when versions changed in the loop.
            isNeedUp = SvgInfoHelper.getInstance().insertOrUpSvgInfos(addSource) || isVersionUp;
        }

        // For example, one version bump with no new names returns true. Two new names whose insert
        // returns false, with no version bump, return false.
        return isNeedUp;
    }

    /**
     * 更新主题
     */
    private static boolean updateGroup(@NonNull GameResConfigInfo info) {

        List<TopicsInfo> topics = info.topics;

        // 所有的主题
        Map<String, ThemeInfoBean> themeMap =
            GameResUpdateUtil.getThemeMap();

        List<ThemeInfoBean> addThemes = new ArrayList<>();

        // 数据库中没有需要更新和保存的主题
        boolean isUpTheme = false;

        for (TopicsInfo bean : topics) {

            // Themes are matched by name, and an existing theme keeps its stored code.
            ThemeInfoBean themeObj = themeMap.get(bean.name);

            if (themeObj == null) {
                // 需要进行新增的数据库存储
                ThemeInfoBean themeInfoBean = new ThemeInfoBean();
                // A random code is made only for new names; existing themes keep theirs. Svgs link
                // to themes through this code (themeCode in updateRes), so it must not change.
                themeInfoBean.code =  UUID.randomUUID().toString();
                themeInfoBean.name = bean.name;
                themeInfoBean.nameLanguage = bean.nameLanguage;
                themeInfoBean.title = bean.title;
                themeInfoBean.bgColor = bean.bgColor;
                themeInfoBean.btColor = bean.btColor;
                themeInfoBean.createdAt = bean.createdAt;
                themeInfoBean.updatedAt = bean.updatedAt;
                addThemes.add(themeInfoBean);

                isUpTheme = true;
            } else {
                // 去更新语言
                ThemeInfoHelper.getInstance().changeLanguage(themeObj.code, bean.nameLanguage);
            }
        }

        // When there are new themes, the result is the insert's return value. Language updates on
        // existing themes never make this method return true.
        if (isUpTheme){
            // 插入各种主题到数据库
            return ThemeInfoHelper.getInstance().insertOrUpThemeInfos(addThemes);
        }

        return isUpTheme;
    }


    /**
     * Starts the chain: download the version file, parse it, then call onVersionChecked, which may
     * go on to fetch the config.
     */
    private static void loadOnlineRes() {
        checkResVersion(new OnResultListener<String>() {
            @Override
            public void onSuccess(String path) {
                onVersionFileReady(path);
            }

            private void onVersionFileReady(String versionPath) {

                new RxJavaCreate() {

                    // 对于最新版本进行对比
                    @Override
                    public void onNext(Object version) {
                        super.onNext(version);

                        // The Integer emitted in subscribe is unboxed here.
                        GameResUpdateUtil.onVersionChecked((int) version);
                    }

                    @Override
                    public void subscribe(ObservableEmitter emitter) throws JSONException {
                        super.subscribe(emitter);

                        String info = FileUtils.readFile(versionPath);

                        // 取出版本号直接进行判断
                        try {
                            ConfigVersion gson = new Gson().fromJson(info, ConfigVersion.class);

                            // A stop value of 1 sets IS_STOP_UP_SVG and any other value clears it.
                            // The flag is set before the version is emitted.
                            if (gson != null) {
                                // 是否禁用SVG更新
                                GameConfigUtil.IS_STOP_UP_SVG.setValue(gson.stop == 1);

                                // Only svg is used for the version comparison; err is not read
                                // here. If parsing throws, the raw text and message are reported
                                // and no comparison happens this time.
                                emitter.onNext(gson.svg);
                            }
                        } catch (Exception e) {
                            // 专门上报异常
                            StatisticalUtils.uMengReportError(MainApplication.CONTEXT, info + "  " + e.getMessage());
                        }

                        emitter.onComplete();
                    }

                };

            }

            @Override
            public void onError(Throwable err) {
                // Version download errors are only logged, so no config check follows.
                LogUtils.err("loadOnlineRes", err.getMessage());
            }
        });


    }

    // region for 版本号的确定
    private static void checkResVersion(OnResultListener<String> listener) {

        // 下载版本对比文件
        String path = EWPathUtil.getGameConfigFilePath(MainApplication.CONTEXT, AppConstantUtil.GAME_VERSION_FILE_NAME);

        // Downloaded at HIGH level into the config folder under the version file's name, which
        // depends on Config.APP_DEBUG.
        Downloader.with(MainApplication.CONTEXT)
                  .url(AppConstantUtil.getVersionConfigUrl())
                  .first(true)
                  .level(DownloadBean.LEVEL.HIGH)
                  .outPath(path)
                  .reload()
                  .addSubscriber(new DownloadListenerImp() {

                      @Override
                      public void onDownloadComplete(String dId, String path, Object passData) {
                          super.onDownloadComplete(dId, path, passData);

                          listener.onSuccess(path);
                      }

                      @Override
                      public void onDownloadErr(String dId, String path, Throwable err, Object passData) {
                          super.onDownloadErr(dId, path, err, passData);

                          listener.onError(err);
                      }

                  }).push();

    }

    // endregion


    /**
     * 开始检测在线配置
     */
    public static void checkOnlineConfig() {
        loadOnlineRes();
    }

}
