package com.ixtafen.color.crystal.tinting.config;

import com.ixtafen.color.crystal.tinting.BuildConfig;

/**
 * Every flag here is a static final constant, so changing one needs a rebuild. None of them can be
 * toggled while the app runs.
 */
public class Config {


    /**
     * If this is used as a FileProvider authority, it must equal the authority declared for that
     * provider, or URI lookups fail.
     */
    public static final String FILE_PROVIDER = "com.poly.art.coloring.color.by.number.provider";

    public static final String INDEX_HOME = "home";
    public static final String INDEX_THEME = "theme";
    public static final String INDEX_WORK = "work";

    /* ---------------------------      内测配置信息        --------------------------- */
    /**
     * 内测模式
     * 是否标准日志
     */
    public static final boolean APP_DEBUG = BuildConfig.APP_DEBUG;
    /**
     * 内测模式
     * 是否生成测试 包
     */
    public static final boolean APP_BETA = BuildConfig.APP_BETA;
    /**
     * 内测模式
     * 支持同时提示 + 填色
     */
    public static final boolean MERGE_MODE = false;
    /**
     * 内测模式
     * 自动填色
     */
    public static final boolean CHEATING_MODE = false;
    /**
     * 内测模式
     * 允许所有需要聚合的任务 全部开始玩
     */
    public static final boolean ALL_PLAY = false;
    /**
     * 内测模式
     * 所有需要聚合的任务 全部开始旋转
     */
    public static final boolean ALL_ROTA_SIMPLE = false;
    /**
     * 内测模式
     * 所有需要聚合的任务 全部开始旋转
     */
    public static final boolean ALL_ROTA_CHEATING_MODE = false;
    /**
     * 广告接入测试
     * 不展示 插页广告
     */
    public static final boolean NO_INTERSTITIAL_MODE = false;

    /**
     * gif - svg 数据处理模式
     */
    public final static boolean IS_TEST_OLD_USE_SVG_MODE = false;
    /**
     * gif - svg 数据处理 只显示 svg
     */
    public final static boolean IS_SHOW_ALL_SVG = false;

    /**
     * gif - svg 数据处理通道 设置本场景中支持 SVG
     */
    public final static boolean IS_TEST_DONE_ALL_PLAY = false;


    /* --------------------------------------------------------------------- */

    /**
     * 加载 GRE svg 显示日期
     */
    public static final long ASSET_GRE_SHOW_AT = 1526313600000L;


}
