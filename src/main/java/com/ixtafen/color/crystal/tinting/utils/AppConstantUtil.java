/*
 * Builds the Firebase Storage download URLs for the config, error, version, preview-image and SVG
 * files. Each URL is a fixed base plus an encoded object path ending in ?alt=media. Every public
 * getter passes its URL through atHome, so the tinting.url.home system property, when set, swaps
 * the base at call time. Config.APP_DEBUG chooses between the test and release file names.
 */
package com.ixtafen.color.crystal.tinting.utils;

import com.ixtafen.color.crystal.tinting.config.Config;

/**
 * 常量工具类
 */
public class AppConstantUtil {

    /*服务器域名*/
    private static final String HOME_NAME = "your-firebase-project";


    /********
     * 预置图片的主题下的Code
     ********/
    public static final String SYS_TEXTURE_GROUP_CODE = "0000-0000-0000-0000";

    /********
     * 远端地址
     * 模板：URL_HOME + URL_HOME_XXX服务器名
     ********/
    private static final String URL_HOME = "https://firebasestorage.googleapis.com/v0/b/" + HOME_NAME + ".appspot.com/o/";  // 谷歌后台域名

    /**
     * System property that, when set, replaces URL_HOME in every URL below (e.g. a local content
     * server for runs and tests). Read on each call.
     */
    public static final String URL_HOME_PROPERTY = "tinting.url.home";

    private static String atHome(String url) {
        String home = System.getProperty(URL_HOME_PROPERTY);
        return home == null ? url : home + url.substring(URL_HOME.length());
    }

    /**
     * Uses file-name constants declared further down the class. This works because they are
     * constant string literals that the compiler inlines, so they are never read before being set.
     */
    private static final String URL_HOME_CONFIG = URL_HOME + "config%2F" + AppConstantUtil.GAME_CONFIG_V3_FILE_NAME + "?alt=media"; // 谷歌后台配置
    private static final String URL_HOME_CONFIG_TEST = URL_HOME + "config%2F" + AppConstantUtil.GAME_CONFIG_DEBUG_FILE_NAME + "?alt=media"; // 谷歌后台配置
    private static final String URL_CONFIG_ERR_FILE_NAME = URL_HOME + "config%2F" + AppConstantUtil.GAME_ERR_CONFIG_FILE_NAME + "?alt=media"; // 获取错误文件

    @Deprecated
    private static final String URL_TJ_HOME = URL_HOME + "android%2F"; // 谷歌后台线上svg图片 V1
    private static final String URL_TJ_HOME_V3 = URL_HOME + "android_v3%2F"; // 谷歌后台线上svg图片 v3
    private static final String URL_TJ_DEBUG_HOME = URL_HOME + "android_test%2F"; // 谷歌后台测试用的svg图片 v3
    private static final String URL_IMAGE_HOME = URL_HOME + "images%2F"; // 谷歌后台的图片

    /********
     * 配置的版本
     *******/
    public static final String GAME_VERSION_FILE_NAME = Config.APP_DEBUG ? "low_res_version_test.config" : "low_res_version.config";
    private static final String URL_CONFIG_VERSION_FILE_NAME = URL_HOME + "config%2F" + GAME_VERSION_FILE_NAME + "?alt=media"; // 获取版本文件

    /********
     * 老的配置文件
     *******/
    @Deprecated
    public static final String GAME_CONFIG_V2_FILE_NAME = "low_res_online_v2.config"; // 配置文件

    // v3
    private static final String GAME_CONFIG_DEBUG_FILE_NAME = "low_res_online_test.config";
    private static final String GAME_ERR_CONFIG_FILE_NAME = "low_res_err_online.config";
    public static final String GAME_CONFIG_V3_FILE_NAME = "low_res_online_v3.config"; //  v3的配置文件

    @Deprecated
    public static final String URL_HOME_CONFIG_V1 = "low_res_online.config";  // v1的资源配置文件

    /******
     * 模板：URLTjHomeXXX+"文件名"
     *******/
    public static String getErrResConfigUrl() {
        return atHome(URL_CONFIG_ERR_FILE_NAME);
    }

    public static String getVersionConfigUrl() {
        return atHome(URL_CONFIG_VERSION_FILE_NAME);
    }

    public static String getResConfigUrl() {

        // Debug builds read low_res_online_test.config and all other builds read the v3 config.
        // GameResUpdateUtil saves the local copy under the v3 name in both cases.
        if (Config.APP_DEBUG){
            return atHome(URL_HOME_CONFIG_TEST);
        }

        return atHome(URL_HOME_CONFIG);
    }

    // 预览图片
    public static String getUrlImageHome(String path) {
        // %2F is an encoded slash inside the storage object name, and alt=media asks Firebase
        // Storage for the file's bytes rather than its metadata. path must carry its extension,
        // for example code + ".png".
        return atHome(URL_IMAGE_HOME + path + "?alt=media");
    }

    public static String getUrlTjHome(String path) {
        // Fetches from the android_v3 folder. path is the SVG's relative name, which
        // GameResUpdateUtil also uses as the local file name.
        return atHome(URL_TJ_HOME_V3 + path + "?alt=media");
    }

}
