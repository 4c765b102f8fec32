/*
 * Builds the file paths the app reads and writes. Bundled SVG and PNG files get relative asset
 * paths; downloaded SVGs, previews, configs and share files get paths under
 * FilePathUtils.getSysFileDirPath; saved videos and images get paths in the public Movies and
 * Pictures folders. Each method only joins a base directory and a name with File.separator, and
 * this class makes no existence checks. Downloaded SVGs sit directly in gameRes and their
 * generated previews in gameRes/image, a layout GameResUpdateUtil relies on when it downloads and
 * updates resources.
 */
package com.ixtafen.color.crystal.tinting.utils;

import android.content.Context;
import android.os.Environment;

import com.ixtafen.color.crystal.tinting.base.MainApplication;
import com.zaldelia.utils.FilePathUtils;
import com.zaldelia.utils.PackageUtils;

import java.io.File;

/**
 * 路径的统一管理
 */
public class EWPathUtil {

    /*手机安装包内资源图片文件夹名字(old)*/
    private static final String PHONE_PACKAGE_RES_IMAGE_DIR = "game_res_img";
    // 手机安装包内svg数据文件夹
    private static final String PHONE_PACKAGE_RES_DATA_DIR = "game_res_data";
    /*手机安装包内目录（唯一目录）*/
    private static final String PHONE_PACKAGE_DIR = PackageUtils.getAppName(MainApplication.CONTEXT);


    // 资源配置文件（本地）的名字
    public static final String LOCATION_RES_CONFIG_FILE_NAME = "low_res_local.config";

    // 内置PNG下的图片名字（Assets下）
    /*游戏资源内图片文件夹名字*/
    private static final String ASSETS_GAME_RES_IMAGE_DIR = "game_res_png";
    /*图片组预览图*/
    private static final String ASSETS_GAME_RES_GROUP_IMAGE_DIR = "game_res_group";
    // 读取游戏内置svg的数据文件夹
    private static final String ASSETS_GAME_RES_DATA_DIR = "game_res";


    // for 旋转
    // 读取游戏内置svg的数据文件夹
    private static final String ASSETS_GAME_ROTA_RES_DATA_DIR = "rota";
    // 旋转游戏的svg配置的本地名字
    public static final String LOCATION_ROTA_RES_CONFIG_FILE_NAME = "rota_res_location.config";

    /* ********
     * external 路径的名字
     ******** */
    private static final String EXTERNAL_VIDEO_FILE_NAME = "video";
    private static final String EXTERNAL_IMAGE_FILE_NAME = "images";


    /* ********
     * 手机内部路径的文件夹
     ******** */
    // 内部分享
    private static final String SHARE_VIDEO_FILE_NAME = "share_video";
    private static final String SHARE_IMAGE_FILE_NAME = "share_image";

    /*游戏缓存图片的文件夹名字（线上的图）*/
    private static final String INSIDE_GAME_RES_IMAGE_DIR_NAME = "image";
    /*游戏预览图分组预览图*/
    private static final String INSIDE_GAME_RES_IMAGE_GROUP_DIR_NAME = "group_image";
    // 游戏svg数据缓存的文件夹名
    private static final String INSIDE_GAME_RES_DIR_NAME = "gameRes";

    // 缓存预览图的文件夹名
    private static final String INSIDE_PLAY_IMAGE_FILE_NAME = "image";

    // 内部的配置文件
    private static final String INSIDE_GAME_CONFIG_FILE_NAME = "config";

    // for 旋转的配置文件
    private static final String INSIDE_GAME_ROTA_RES_DIR_NAME = "gameRotaRes";


    /* ********
     * 获得svg的组的预览图的具体路径
     * @param path .png的名字
     ******** */
    public static String getGameResGroupImagePath(Context ctx, String path) {
        // Nests image inside group_image, so for path abc.png the result is the group_image/image
        // directory plus /abc.png. GameResUpdateUtil.downloadImage saves group previews here.
        String dir = INSIDE_GAME_RES_IMAGE_GROUP_DIR_NAME + File.separator + INSIDE_GAME_RES_IMAGE_DIR_NAME;
        return FilePathUtils.getSysFileDirPath(ctx, dir) + File.separator + path;
    }

    // 获得安装包内svg组预览图
    public static String getAssetGameGroupImgPath(String path) {
        // Only prefixes game_res_group, giving a relative path with no base directory in front of
        // it.
        return ASSETS_GAME_RES_GROUP_IMAGE_DIR + File.separator + path;
    }

    /**
     * 获取Movies目录下的文件的全路径
     ********/
    public static String getExternalVideoPath(String fileName) {
        // The base comes from FilePathUtils.getExternalStorageDirectory with
        // Environment.DIRECTORY_MOVIES. fileName is appended as given, so it must include its
        // extension.
        return FilePathUtils.getExternalStorageDirectory(Environment.DIRECTORY_MOVIES) + File.separator + fileName;
    }

    /**
     * 获取Pictures目录下的文件的全路径
     ********/
    public static String getExternalImagePath(String fileName) {
        // Same as the video path, but based on Environment.DIRECTORY_PICTURES.
        return FilePathUtils.getExternalStorageDirectory(Environment.DIRECTORY_PICTURES) + File.separator + fileName;
    }


    /**
     * 获得缓存的svg图路径
     *
     * @param fileName 图片名
     ******/
    public static String getPlayPreImagePath(Context ctx, String fileName) {
        // This top-level image folder is a different directory from gameRes/image used by
        // getGameResImagePath, even though both folders are named image.
        return FilePathUtils.getSysFileDirPath(ctx, INSIDE_PLAY_IMAGE_FILE_NAME) + File.separator + fileName;
    }


    /**
     * 存放配置文件的路径
     ******/
    public static String getGameConfigFilePath(Context ctx, String fileName) {
        // GameResUpdateUtil saves both the downloaded version file and the v3 config here, each
        // under its server file name.
        return FilePathUtils.getSysFileDirPath(ctx, INSIDE_GAME_CONFIG_FILE_NAME) + File.separator + fileName;
    }

    /**
     * 分享视频路径
     ******/
    public static String getInsideShareVideoDirPath(Context ctx) {
        return FilePathUtils.getSysFileDirPath(ctx, SHARE_VIDEO_FILE_NAME);
    }

    public static String getInsideShareVideoPath(Context ctx, String fileName) {
        // Built on getInsideShareVideoDirPath, so the directory and the file path always agree.
        return getInsideShareVideoDirPath(ctx) + File.separator + fileName;
    }

    /**
     * 分享图片路径
     ******/
    public static String getInsideShareImageDirPath(Context ctx) {
        return FilePathUtils.getSysFileDirPath(ctx, SHARE_IMAGE_FILE_NAME);
    }
    public static String getInsideShareImagePath(Context ctx, String fileName) {
        // Built on getInsideShareImageDirPath for the same reason as the video variant.
        return getInsideShareImageDirPath(ctx) + File.separator + fileName;
    }

    /**
     * 获得缓存的游戏预览图的具体路径
     *
     * @param name .png的名字
     ******/
    public static String getGameResImagePath(Context ctx, String name) {
        // Resolves to gameRes/image/<name>. GameResUpdateUtil.downloadSvgFile writes each
        // generated preview here as <code>.png.
        String debugPath = FilePathUtils.getSysFileDirPath(ctx, INSIDE_GAME_RES_DIR_NAME + File.separator + INSIDE_GAME_RES_IMAGE_DIR_NAME);
        return debugPath + File.separator + name;
    }

    /**
     * 更新资源的数据文件夹下的SVG
     *
     * @param path .svg的名字
     ******/
    public static String getGameResSvgPath(Context ctx, String path) {
        // The same relative name is used for the server object in AppConstantUtil.getUrlTjHome, so
        // the local and remote names match.
        return getGamePuzzleResDirPath(ctx) + File.separator + path;
    }

    // 获得安装包内SVG图
    public static String getAssetGameSvgPath(String path) {
        // Only prefixes game_res, with no base directory.
        return ASSETS_GAME_RES_DATA_DIR + File.separator + path;
    }


    // 获得安装包内PNG图
    public static String getAssetGameImgPath(String path) {
        // Only prefixes game_res_png, with no base directory.
        return ASSETS_GAME_RES_IMAGE_DIR + File.separator + path;
    }

    /**
     * 更新资源的数据文件夹
     ******/
    private static String getGamePuzzleResDirPath(Context ctx) {
        return FilePathUtils.getSysFileDirPath(ctx, INSIDE_GAME_RES_DIR_NAME);
    }


    // -------------
    // ================ 旋转 =================
    // -------------


    /**
     * 更新rota资源的数据文件夹下的SVG
     *
     * @param path .svg的名字
     ******/
    public static String getGameRotaResSvgPath(Context ctx, String path) {
        // Rotation SVGs are kept in gameRotaRes, apart from gameRes, so a rotation file and a
        // regular file with the same name do not collide.
        return getGameRotaResDirPath(ctx) + File.separator + path;
    }


    /**
     * 更新rota资源的数据文件夹
     ******/
    private static String getGameRotaResDirPath(Context ctx) {
        return FilePathUtils.getSysFileDirPath(ctx, INSIDE_GAME_ROTA_RES_DIR_NAME);
    }


    // 获得安装包内SVG图
    public static String getAssetGameRotaSvgPath(String path) {
        // Only prefixes rota, with no base directory.
        return ASSETS_GAME_ROTA_RES_DATA_DIR + File.separator + path;
    }

}
