/*
 * Maps names for user actions, such as starting play, finishing pictures, sharing, ad views, video
 * unlocks, subscriptions and tip purchases, to fixed six-character tokens. Most of these names
 * recur in UMengConstants, where the same name holds a readable string instead of a token.
 */
package com.ixtafen.color.crystal.tinting.config;

public class AdjustConstant {
    public static final String CLICK_GO_PLAY="aujknv";

    public static final String SHARE_IMAGE_SUCCESS="rmtdge";
    public static final String SHARE_VIDEO_SUCCESS="sk21g2";

    /**
     * These three mirror the UMengConstants entries of the same names, whose values are
     * Play_Pics_1, Play_Pics_10 and Play_Pics_5 in that order.
     */
    public static final String PLAY_COMPLETE_ONCE="wlcsvy";
    public static final String PLAY_COMPLETE_THAN_OR_TEN="i1g7xu";
    public static final String PLAY_COMPLETE_FIRST="o36brw";

    // 观看视频解锁图片
    public static final String REWARDED_VIDEO_COUNT="pxabqs";
    public static final String INTERSTITIAL_COUNT="s7dxe7";
    // 填充插屏广告
    public static final String REWARDED_INTERSTITIAL="7z89st";

    // 包月用户
    public static final String SUBSCRIBE_MONTH_USER="3n3q0f";
    // 包年用户
    public static final String SUBSCRIBE_YEAR_USER="siafyx";
    // 体验用户
    public static final String SUBSCRIBE_FREE_USE="lm4h6w";

    // 首页观看视频解锁
    public static final String WATCH_VIDEO_ON_HOME="slmb9l";
    // 主题中观看视频解锁
    public static final String WATCH_VIDEO_ON_THEME="6xvgdx";

    // 奖励视频播放次数 - 统计人数
    public static final String REWARDED_ROTA_VIDEO="upp9co";

    // share
    // 分享到ins
    public static final String SHARE_INSTAGRAM="2bpyys";
    // 分享到fb
    public static final String SHARE_FACEBOOK="svs0hr";


    // 提示
    public static final String GAME_TIP_01="fery75";
    // 提示购买
    public static final String GAME_TIP_02="chqzzi";
    // 提示购买
    public static final String GAME_TIP_03="se5aqm";
    // 提示购买
    public static final String GAME_TIP_04="fs8vpe";
}
