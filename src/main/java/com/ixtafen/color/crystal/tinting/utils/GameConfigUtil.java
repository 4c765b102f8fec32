/*
 * Persisted app settings: each constant pairs a preference key with a typed default, and its
 * methods read or write that key through TypedPrefs in the "app" store, using
 * MainApplication.CONTEXT. The read methods pass the constant's default along with the key. The
 * generic result is an unchecked cast, so callers must ask for the type the key actually holds.
 * MainApplication.CONTEXT has to be set before any constant is read or written.
 */
package com.ixtafen.color.crystal.tinting.utils;

import com.ixtafen.color.crystal.tinting.base.MainApplication;
import com.zaldelia.utils.TypedPrefs;

public enum GameConfigUtil {

	NET_SVG_FILE_VERSION("net_svg_file_version",0),     //从服务器下载的文件版本
	NET_SVG_ERR_CHILD_VERSION("net_svg_err_child_version",0),//从服务器下载的文件版本(错误的)
	NET_SVG_ERR_FILE_VERSION("net_svg_err_file_version",0),//从服务器下载的文件版本(错误的)
	IS_USE_SUB("is_use_subscribe",false),			//是否使用订阅
	IS_SUBSCRIBE("is_subscribe",false),				//是否已经订阅
	IS_FIRST_GAME("is_first_game", true),
	IS_FIRST_GAME_SCALE("is_first_game_scale", false),  //放大缩小的引导
	IS_FIRST_GAME_CHOOSE("is_first_game_choose", false),
	IS_FIRST_GAME_COURSE("is_first_game_course", true),
	IS_TINTING("is_tinting", false),				//当前是否处于局部上色
	IS_SHOW_RATE("is_show_rate", false),			//是否需要弹出去评分拉, 默认为否
	IS_SHOW_ANIM("is_show_anim", false),			//是否播放动画
	GAME_CONFIG_VERSION("game_config_version", 1), //重要游戏参数版本
	/**
	 * The default is a long literal, so this key must be read as Long; reading it into an Integer
	 * throws ClassCastException at the caller.
	 */
	GAME_RES_NEW_DATE("game_res_new_date", 1526313600000L),
	IS_FIRST_START("is_first_start", true),
	GAME_PLAY_COUNT("game_play_count", 0),
	IS_FIRST_LAYER("is_first_layer", true),				//是否是分层结构的第一局
	SHOW_LAYER_NUM("show_layer_num", 0),
	POLICY_RESULT("policy_result", false),
	IS_SHOW_POLICY("is_show_policy", false),
	POLY_COMPLETE_COUNT("poly_complete_count", 0), //完成作品的数量
	POLY_PRESENT_VERSION_COMPLETE_COUNT("poly_present_version_complete_count", 0), //当前版本中完成作品的数量
	POLY_NEXT_PRESENT_COMPLETE_COUNT("poly_next_present_complete_count", 0),
	POLY_LAST_PRESENT_COMPLETE_COUNT("poly_last_present_complete_count", 0),
	GAME_CLUE_NUMBER("game_clue_number", 3),
	GIVING_ROTA_CLUE("giving_rota_clue", true),
	/**
	 * The stored key string differs from the constant name; the string is what persists, so
	 * renaming the constant is harmless but changing the string loses saved values.
	 */
	GAME_BUG_IN_APP_REMOVE_BANNER_AD("game_bug_in_app_remove_ad", false),
	GAME_DISPLAY_NUMBER("game_display_number", true),
	GAME_OPEN_FILTER("game_open_filter",true),
	GAME_CHECK_ON_14("game_check_on_14", true),
	GAME_CHECK_ON_20("game_check_on_20", true),
	/**
	 * Holds a count despite the key name, with an int default of 3.
	 */
	GAME_IS_SHOW_ZOOM_COUNT("game_is_show_zoom", 3),
	IS_OPEN_MUSIC("is_open_music",true),
	IS_OPEN_VIBRATE("is_open_vibrate",false),
	IS_OPEN_SOUND("is_open_sound",true),
	IS_COLOR_FREE_USER("is_color_free_user", false),
	GAME_CHECK_ON_27("game_check_on_27", true),
	GET_ROTA_BG_COLORS_TYPE("rota_bg_color_type","linear"),
	GET_ROTA_BG_COLORS("rota_bg_color", ""),
	ROTA_GAME_COURSE("rota_game_course", 3),
	IS_SHOW_GAME_FILTER("is_open_game_filter", false),
	IS_SHOW_GAME_NUMBER("is_open_game_number", false),
	IS_SHOW_SETTING_MSG("is_setting_msg", true),
	GAME_IS_PLAYED("game_is_played", false),
	AFTER_31_USER("after_31_user", -1),				//-1 未设置, 1 新安装且没有图, 0 老用户
	GET_LAST_UP_SVG_TIME("get_last_up_svg_time", 0L),	//上次每日补图的零点时间, 0 从未
	IS_STOP_UP_SVG("is_stop_up_svg", false),			//版本文件 stop == 1
	LAST_ACTIVE_DAY_TIME("last_active_day_time", 0L),
	ACTIVE_DAY_SUM("active_day_sum", 0),
	LAST_SHOW_RATE_TIME("last_show_rate_time", 0L),
	IS_DONE_RATE_STAR_SUM("is_done_rate_star_sum", -1),	//-1 未评分, 否则为星数
	;

	/**
	 * The runtime type of this default (Integer, Long, Boolean or String) decides what type
	 * getValue can safely be cast to.
	 */
	private Object valueDef;
	private String key;

	GameConfigUtil(String key, Object valueDef) {
		this.key = key;
		this.valueDef = valueDef;
	}

	/**
	 * With the default, the cast to V is unchecked, so a wrong V surfaces only where the result is
	 * assigned.
	 */
	public <V> V getValue() {
		return (V) TypedPrefs.get(MainApplication.CONTEXT, "app", key, valueDef);
	}

	public <V> void setValue(V v) {
		TypedPrefs.put(MainApplication.CONTEXT, "app", key, v);
	}

	/**
	 * Same read as getValue, under a shorter name.
	 */
	public <V> V value() {
		return (V) TypedPrefs.get(MainApplication.CONTEXT, "app", key, valueDef);
	}

	/**
	 * Same write as setValue, under a shorter name.
	 */
	public <V> void value(V v) {
		TypedPrefs.put(MainApplication.CONTEXT, "app", key, v);
	}

	/**
	 * Writes the two keys one after the other as separate puts.
	 */
	public static void setSubscribeState(boolean isUseSub, boolean isSubscribe) {
		IS_USE_SUB.setValue(isUseSub);
		IS_SUBSCRIBE.setValue(isSubscribe);
	}

	public static void setRemoveAdState(boolean removeAd) {
		GAME_BUG_IN_APP_REMOVE_BANNER_AD.setValue(removeAd);
	}

}
