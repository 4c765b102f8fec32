/*
 * Defines fixed string keys, each named after a user action, for the menu, the game screen, unlock
 * dialogs, sharing, the guide pages, subscriptions and hints. The values here are readable words,
 * while several names shared with AdjustConstant map there to six-character tokens instead.
 */
package com.ixtafen.color.crystal.tinting.config;

public class UMengConstants {

    //打开菜单
    public static final String OPEN_MENU = "open_menu";
    /**
     * Each toggle has separate on and off keys, so the direction of a switch is carried by the key
     * itself.
     */
    public static final String MENU_OPEN_SOUND = "menu_open_sound";
    public static final String MENU_CLOSE_SOUND = "menu_close_sound";
    public static final String MENU_OPEN_BGM = "menu_open_bgm";
    public static final String MENU_CLOSE_BGM = "menu_close_bgm";
    public static final String MENU_OPEN_VIB = "menu_open_vibrator";
    public static final String MENU_CLOSE_VIB = "menu_close_vibrator";

    /**
     * Menu entries that open something have a single key, with no paired close key.
     */
    public static final String MENU_RATE = "menu_rate";
    public static final String MENU_ABOUT = "menu_about";
    public static final String MENU_COURSE = "menu_course";
    public static final String MENU_FEEDBACK = "menu_feedback";
    public static final String MENU_PRIVATE = "menu_private";
    public static final String MENU_TERM = "menu_term";
    public static final String MENU_SUB = "menu_sub";

    /**
     * These values use a capitalised underscore style, unlike the lower-case keys around them.
     */
    public static final String WATCH_VIDEO_ON_HOME = "AD_Unlock_Pic";
    public static final String WATCH_VIDEO_ON_THEME = "AD_Unlock_Pic_Topic";
    public static final String PLAY_COMPLETE_ONCE = "Play_Pics_1";
    public static final String PLAY_COMPLETE_THAN_OR_TEN = "Play_Pics_10";
    /**
     * The name says first, but the value ends in 5, so callers get Play_Pics_5.
     */
    public static final String PLAY_COMPLETE_FIRST = "Play_Pics_5";
    //分享Instagram
    public static final String SHARE_INSTAGRAM = "Share_Instagram";
    //分享Facebook
    public static final String SHARE_FACEBOOK = "Share_Facebook";
    //试用订阅
    public static final String SUBSCRIBE_FREE_USE = "Sub_Freetrial";
    //月订阅
    public static final String SUBSCRIBE_SALES_MONTH_USER = "Sub_Month_Sales";
    //年订阅
    public static final String SUBSCRIBE_SALES_YEAR_USER = "Sub_Year_Sales";
    //月订阅
    public static final String SUBSCRIBE_MONTH_USER = "Sub_Month";
    //年订阅
    public static final String SUBSCRIBE_YEAR_USER = "Sub_Year";


    /**
     * Filter and tip switches follow the same close and open pairing as the menu toggles.
     */
    public static final String GAME_CLOSE_FILTER = "game_close_filter";
    public static final String GAME_OPEN_FILTER = "game_open_filter";
    public static final String GAME_OPEN_TIP = "game_open_tip";
    public static final String GAME_CLOSE_TIP = "game_close_tip";

    /**
     * Number visibility has a hide key and a show key; GAME_USE_CLUE stands alone.
     */
    public static final String GAME_HIDE_NUMBER = "game_hide_number";
    public static final String GAME_SHOW_NUMBER = "game_show_number";
    public static final String GAME_USE_CLUE = "game_use_clue";

    /**
     * Leaving a picture is split four ways: by whether it was done, and by whether the exit was
     * share or back.
     */
    public static final String GAME_DONE_SHARE = "game_done_share";
    public static final String GAME_DONE_BACK = "game_done_back";
    public static final String GAME_UN_DONE_SHARE = "game_un_done_share";
    public static final String GAME_UN_DONE_BACK = "game_un_done_back";
    /**
     * GAME_RECYCLE and GAME_SHRINK have no paired opposite key.
     */
    public static final String GAME_RECYCLE = "game_recycle";
    public static final String GAME_SHRINK = "game_shrink";

    public static final String THEME_NAME = "theme_name";//主题名字 默认是传入主题显示名字
    public static final String VIDEO_LOCK = "video_lock";//点开视频解锁弹窗
    public static final String VIDEO_UN_LOCK = "video_un_lock";
    public static final String SUB_LOCK = "sub_lock";//点开订阅解锁弹窗
    public static final String GO_RATE = "go_rate";//点击关注官方同时触发rate弹窗
    public static final String FOLLOW_UN_LOCK = "follow_un_lock";//点击关注官方后解锁
    public static final String CLICK_MORE_THEME = "click_more_theme";
    public static final String CLICK_SALE = "click_sale";

    /**
     * SHARE_ROTA_COPY is a separate key from SHARE_COPY for the rota variant.
     */
    public static final String SAVE = "save";
    public static final String SHARE_COPY = "share_copy";
    public static final String SHARE_ROTA_COPY = "share_rota_copy";

    /**
     * The four share keys cross two choices, video or image and colour chosen or not; the image
     * pair uses the shortened img in its values.
     */
    public static final String SHARE_VIDEO_SELECT_COLOR = "share_video_select_color";//选择颜色分享视频
    public static final String SHARE_VIDEO_UN_SELECT_COLOR = "share_video_un_select_color";//未选择颜色分享视频
    public static final String SHARE_IMAGE_SELECT_COLOR = "share_img_select_color";//选择颜色分享图片
    public static final String SHARE_IMAGE_UN_SELECT_COLOR = "share_img_un_select_color";//未选择颜色分享图片

    public static final String SHARE_OPEN_LAYER = "share_open_layer";//分享图层打开次数
    public static final String SHARE_CLOSE_LAYER = "share_close_layer";//分享图层关闭次数

    public static final String SHOW_COURSE = "show_course";//展示引导页
    public static final String SHOW_FIRST_COURSE_DONE = "first_course_done";//第一次完成引导页
    public static final String SHOW_FIRST_COURSE_UN_DONE = "first_course_un_done";//第一次未完成引导页
    public static final String SHOW_SECOND_COURSE_DONE = "second_course_done";//第二次完成引导页
    public static final String SHOW_SECOND_COURSE_UN_DONE = "second_course_un_done";//第二次未完成引导页

    public static final String DELETE_SVG = "delete_svg";//删除的SVG

    public static final String DONE_GAME_NUM = "done_game_num";//我的作品完成总次数

    public static final String DIALOG_SHARE = "dialog_share";

    public static final String PLAY_AGAIN_SVG = "play_again_svg";//再次进入当前游戏

    // 观看广告获取提示
    public static final String GAME_TIP_01 = "AD_Get_Tips";
    // 提示购买
    public static final String GAME_TIP_02 = "Buy_Tips_1";
    // 提示购买
    public static final String GAME_TIP_03 = "Buy_Tips_2";
    // 提示购买
    public static final String GAME_TIP_04 = "Buy_Tips_3";

    /**
     * The rota clue keys and GAME_VIDEO_PUZ_CLUE keep the lower-case style and share the game_
     * prefix with the other in-game keys.
     */
    public static final String GAME_HELP_VIDEO_ROTA_CLUE = "game_help_video_rota_clue";
    public static final String GAME_HELP_ROTA_CLUE = "game_help_rota_clue";
    public static final String GAME_USE_ROTA_CLUE = "game_use_rota_clue";
    public static final String GAME_VIDEO_ROTA_CLUE = "game_video_rota_clue";
    public static final String GAME_VIDEO_PUZ_CLUE = "game_video_puz_clue";

}
