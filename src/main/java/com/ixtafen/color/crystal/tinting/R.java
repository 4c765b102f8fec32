package com.ixtafen.color.crystal.tinting;

public final class R {
  private R() {}

  public static final class anim {
    public static int alpha_enter_anim = 2130771980;

    public static int alpha_exit_anim = 2130771981;

    public static int alpha_img_anim = 2130771982;

    public static int enter_from_bottom = 2130771999;

    public static int enter_from_right = 2130772000;

    public static int enter_from_top = 2130772001;

    public static int exit_from_bottom = 2130772004;

    public static int exit_to_right = 2130772005;

    public static int exit_to_top = 2130772006;

    public static int scale_enter_anim = 2130772018;

    public static int scale_overshot = 2130772019;

    private anim() {}
  }

  public static final class array {
    public static int ad_follow = 2130903040;

    private array() {}
  }

  public static final class attr {
    public static int radius = 2130969479;

    public static int ringColor = 2130969495;

    public static int strokeWidth = 2130969567;

    public static int textColor = 2130969663;

    private attr() {}
  }

  public static final class color {
    public static int app_ad000000 = 2131099692;

    public static int app_black = 2131099693;

    public static int app_black_on = 2131099694;

    public static int app_bt_sub_1_color = 2131099695;

    public static int app_bt_sub_2_color = 2131099696;

    public static int app_main_color = 2131099697;

    public static int color_00ffffff = 2131099747;

    public static int color_01000 = 2131099748;

    public static int color_10CE6C = 2131099749;

    public static int color_4232FF = 2131099750;

    public static int color_4343ff = 2131099751;

    public static int color_484848 = 2131099752;

    public static int color_52000 = 2131099753;

    public static int color_6E26FF = 2131099754;

    public static int color_888 = 2131099755;

    public static int color_FF7060 = 2131099756;

    public static int color_FFC800 = 2131099757;

    public static int color_aa000 = 2131099758;

    public static int color_b8_fff = 2131099759;

    public static int color_ff0033 = 2131099760;

    public static int color_ffc800 = 2131099761;

    public static int color_sub_help = 2131099762;

    public static int fw_black_left = 2131099828;

    public static int fw_transparent = 2131099829;

    public static int fw_transparent_88 = 2131099830;

    public static int fw_transparent_black_33 = 2131099831;

    public static int fw_white = 2131099832;

    private color() {}
  }

  public static final class dimen {
    public static int activity_draw_item_low_poly_size = 2131165266;

    public static int activity_draw_item_text_size = 2131165267;

    public static int activity_draw_recycler_view_height = 2131165268;

    public static int app_bt_big = 2131165304;

    public static int app_bt_smill = 2131165305;

    public static int app_tip_width = 2131165306;

    public static int app_window_radius = 2131165307;

    public static int card_4_bottom = 2131165319;

    public static int card_4_left = 2131165320;

    public static int card_4_right = 2131165321;

    public static int card_4_top = 2131165322;

    public static int card_8_bottom = 2131165323;

    public static int card_8_left = 2131165324;

    public static int card_8_right = 2131165325;

    public static int card_8_top = 2131165326;

    public static int course_pager_height = 2131165338;

    public static int course_pager_width = 2131165339;

    public static int dialog_clue_radius = 2131165391;

    public static int dialog_index_begin_text_size = 2131165392;

    public static int dialog_index_begin_video_size = 2131165393;

    public static int dialog_normal_button_width = 2131165394;

    public static int dialog_share_complete_anim_size = 2131165395;

    public static int dialog_share_complete_bg_size = 2131165396;

    public static int dialog_share_progress_radius = 2131165397;

    public static int dialog_share_progress_width = 2131165398;

    public static int dialog_share_res_text_size = 2131165399;

    public static int dialog_share_res_width = 2131165400;

    public static int dialog_sub_img_min_height = 2131165401;

    public static int fw_button_height = 2131165431;

    public static int fw_button_width = 2131165432;

    public static int fw_margin = 2131165433;

    public static int fw_margin_big = 2131165434;

    public static int fw_margin_small = 2131165435;

    public static int fw_radius = 2131165436;

    public static int game_clue_num_layout_marginTop = 2131165437;

    public static int game_clue_num_min_width = 2131165438;

    public static int game_clue_num_text_size = 2131165439;

    public static int home_title_size = 2131165447;

    public static int index_left_menu_item_height = 2131165490;

    public static int main_menu_title_height = 2131165650;

    public static int menu_paddingLeft = 2131165699;

    public static int more_theme_size = 2131165700;

    public static int more_theme_title_size = 2131165701;

    public static int normal_button_height = 2131165910;

    public static int normal_button_width = 2131165911;

    public static int normal_dialog_text_size = 2131165912;

    public static int normal_text_size = 2131165913;

    public static int rota_cloud_height = 2131165929;

    public static int rota_cloud_width = 2131165930;

    public static int share_color_shadow = 2131165931;

    public static int share_go_height = 2131165932;

    public static int share_go_min_width = 2131165933;

    public static int sub_btn_free_height = 2131165934;

    public static int sub_btn_free_width = 2131165935;

    public static int sub_btn_height = 2131165936;

    public static int sub_btn_max_height = 2131165937;

    public static int sub_btn_width = 2131165938;

    public static int sub_margin_top = 2131165939;

    private dimen() {}
  }

  public static final class drawable {
    public static int about = 2131230815;

    public static int ad_no_radius_bg = 2131230816;

    public static int ad_radius_bg = 2131230817;

    public static int ads = 2131230820;

    public static int ads_list = 2131230821;

    public static int ads_video = 2131230822;

    public static int ads_white = 2131230823;

    public static int app_bt_6e26ff_bg = 2131230868;

    public static int app_bt_sub_1_bg = 2131230869;

    public static int app_bt_sub_2_bg = 2131230870;

    public static int app_new_tag_bg = 2131230871;

    public static int app_ripple_gray = 2131230872;

    public static int app_top_banner_bt_bg = 2131230873;

    public static int back_black = 2131230960;

    public static int big_stork_484848 = 2131230967;

    public static int big_stork_main_color = 2131230968;

    public static int bt_next_w = 2131230969;

    public static int bt_next_y = 2131230970;

    public static int bt_radius_y = 2131230971;

    public static int close_black = 2131230982;

    public static int clue_default = 2131230983;

    public static int clue_present = 2131230984;

    public static int clue_selected = 2131230985;

    public static int clue_selector = 2131230986;

    public static int complete = 2131231006;

    public static int continue_white = 2131231007;

    public static int course_number = 2131231008;

    public static int delete = 2131231009;

    public static int dialog_bg_white = 2131231015;

    public static int dialog_clue_bg_white = 2131231016;

    public static int display_num_selector = 2131231018;

    public static int done = 2131231019;

    public static int feedback = 2131231054;

    public static int fw_ic_back = 2131231074;

    public static int fw_ripple_gray = 2131231075;

    public static int gray_radius_bg = 2131231082;

    public static int home_default = 2131231083;

    public static int home_selected = 2131231084;

    public static int home_selector = 2131231085;

    public static int ic_clause = 2131231107;

    public static int ic_more = 2131231113;

    public static int ic_moregame = 2131231114;

    public static int ic_music = 2131231119;

    public static int ic_number = 2131231120;

    public static int ic_privacy = 2131231121;

    public static int ic_prompt = 2131231122;

    public static int ic_screen = 2131231123;

    public static int ic_sound = 2131231124;

    public static int ic_vibrate = 2131231125;

    public static int img_cloud = 2131231126;

    public static int img_premium = 2131231127;

    public static int level = 2131231128;

    public static int level_default = 2131231129;

    public static int level_selected = 2131231130;

    public static int level_selector = 2131231131;

    public static int list_shadow = 2131231132;

    public static int locking = 2131231133;

    public static int main_color_radius_bg = 2131231142;

    public static int menu_black = 2131231308;

    public static int menu_black_red = 2131231309;

    public static int news = 2131231332;

    public static int number_default = 2131231345;

    public static int number_selected = 2131231346;

    public static int page_logo = 2131231350;

    public static int popular_fill_white = 2131231351;

    public static int popup_1 = 2131231352;

    public static int radius_bg_black = 2131231353;

    public static int rate = 2131231354;

    public static int rate_head = 2131231355;

    public static int red_radius_bg = 2131231356;

    public static int rotate = 2131231357;

    public static int sale = 2131231358;

    public static int saleimg_specialoffer = 2131231359;

    public static int screen_default = 2131231360;

    public static int screen_selected = 2131231361;

    public static int screen_selector = 2131231362;

    public static int shadow = 2131231365;

    public static int share = 2131231366;

    public static int share_download = 2131231367;

    public static int share_facebook = 2131231368;

    public static int share_instagram = 2131231369;

    public static int share_photo = 2131231370;

    public static int share_share = 2131231371;

    public static int share_twitter = 2131231372;

    public static int share_video = 2131231373;

    public static int share_white = 2131231374;

    public static int shrink_default = 2131231375;

    public static int shrink_selected = 2131231376;

    public static int shrink_selector = 2131231377;

    public static int star_up = 2131231378;

    public static int starup_000 = 2131231379;

    public static int starup_001 = 2131231380;

    public static int starup_002 = 2131231381;

    public static int starup_003 = 2131231382;

    public static int starup_004 = 2131231383;

    public static int starup_005 = 2131231384;

    public static int starup_006 = 2131231385;

    public static int starup_007 = 2131231386;

    public static int starup_008 = 2131231387;

    public static int starup_009 = 2131231388;

    public static int starup_010 = 2131231389;

    public static int starup_011 = 2131231390;

    public static int starup_012 = 2131231391;

    public static int starup_013 = 2131231392;

    public static int starup_014 = 2131231393;

    public static int starup_015 = 2131231394;

    public static int starup_016 = 2131231395;

    public static int starup_017 = 2131231396;

    public static int starup_018 = 2131231397;

    public static int starup_019 = 2131231398;

    public static int starup_020 = 2131231399;

    public static int starup_021 = 2131231400;

    public static int starup_022 = 2131231401;

    public static int starup_023 = 2131231402;

    public static int starup_024 = 2131231403;

    public static int starup_025 = 2131231404;

    public static int starup_026 = 2131231405;

    public static int starup_027 = 2131231406;

    public static int starup_028 = 2131231407;

    public static int starup_029 = 2131231408;

    public static int starup_030 = 2131231409;

    public static int starup_031 = 2131231410;

    public static int starup_032 = 2131231411;

    public static int starup_033 = 2131231412;

    public static int starup_034 = 2131231413;

    public static int starup_035 = 2131231414;

    public static int starup_036 = 2131231415;

    public static int starup_037 = 2131231416;

    public static int starup_038 = 2131231417;

    public static int starup_039 = 2131231418;

    public static int starup_040 = 2131231419;

    public static int starup_041 = 2131231420;

    public static int starup_042 = 2131231421;

    public static int starup_043 = 2131231422;

    public static int starup_044 = 2131231423;

    public static int starup_045 = 2131231424;

    public static int starup_046 = 2131231425;

    public static int starup_047 = 2131231426;

    public static int starup_048 = 2131231427;

    public static int starup_049 = 2131231428;

    public static int starup_050 = 2131231429;

    public static int starup_051 = 2131231430;

    public static int subscribe = 2131231431;

    public static int subscribe_list = 2131231432;

    public static int subscribe_white = 2131231433;

    public static int tapbar = 2131231434;

    public static int tutorial_background = 2131231632;

    public static int underlay_default = 2131231633;

    public static int underlay_selected = 2131231634;

    public static int underlay_selector = 2131231635;

    public static int video_logo = 2131231636;

    public static int work = 2131231638;

    public static int work_default = 2131231639;

    public static int work_nothing = 2131231640;

    public static int work_selected = 2131231641;

    public static int work_selector = 2131231642;

    public static int working_back = 2131231643;

    public static int working_clues = 2131231644;

    public static int working_done = 2131231645;

    public static int working_helpad = 2131231646;

    public static int working_ic_clues = 2131231647;

    public static int working_next = 2131231648;

    public static int working_repaly = 2131231649;

    public static int working_set = 2131231650;

    public static int workset_normal = 2131231651;

    public static int workset_selected = 2131231652;

    public static int workset_selector = 2131231653;

    public static int zoom = 2131231654;

    private drawable() {}
  }

  public static final class id {
    public static int aiv_anim = 2131427433;

    public static int aiv_close = 2131427434;

    public static int aiv_sub_close = 2131427435;

    public static int aiv_top = 2131427436;

    public static int aiv_web_close = 2131427437;

    public static int app_bar = 2131427490;

    public static int app_bar_left = 2131427491;

    public static int appbar = 2131427494;

    public static int atv_free_money = 2131427516;

    public static int atv_month_money = 2131427517;

    public static int atv_police = 2131427518;

    public static int atv_re_sub = 2131427519;

    public static int atv_service = 2131427520;

    public static int atv_week_money = 2131427521;

    public static int atv_year_money = 2131427522;

    public static int blpv = 2131427537;

    public static int bt_cancel = 2131427550;

    public static int bt_continue = 2131427551;

    public static int bt_continue_ad = 2131427552;

    public static int bt_play = 2131427553;

    public static int cardView = 2131427559;

    public static int circleProgressbar = 2131427576;

    public static int cl_root = 2131427578;

    public static int cl_toolbar = 2131427579;

    public static int cl_toolbar_left = 2131427580;

    public static int course_close = 2131427604;

    public static int cv_puz_move = 2131427611;

    public static int cv_puz_scale = 2131427612;

    public static int cv_rota_course = 2131427613;

    public static int cv_title = 2131427614;

    public static int drawerLayout = 2131427646;

    public static int fl_anim = 2131427781;

    public static int fl_btm = 2131427782;

    public static int fl_game = 2131427783;

    public static int fl_month = 2131427784;

    public static int fl_week = 2131427785;

    public static int fl_year = 2131427786;

    public static int g_video_view = 2131427794;

    public static int gamePlayView = 2131427795;

    public static int gv_bg_color = 2131427806;

    public static int ilpv = 2131427853;

    public static int iv = 2131427879;

    public static int iv_01 = 2131427883;

    public static int iv_02 = 2131427884;

    public static int iv_03 = 2131427885;

    public static int iv_04 = 2131427886;

    public static int iv_anim = 2131427887;

    public static int iv_anim_open = 2131427888;

    public static int iv_back = 2131427889;

    public static int iv_bg = 2131427890;

    public static int iv_break = 2131427891;

    public static int iv_cheating = 2131427892;

    public static int iv_close = 2131427893;

    public static int iv_cloud_btm_left = 2131427894;

    public static int iv_cloud_btm_right = 2131427895;

    public static int iv_cloud_top_left = 2131427896;

    public static int iv_cloud_top_right = 2131427897;

    public static int iv_del = 2131427898;

    public static int iv_did_set = 2131427899;

    public static int iv_free_type = 2131427900;

    public static int iv_icon = 2131427901;

    public static int iv_image = 2131427902;

    public static int iv_menu = 2131427903;

    public static int iv_menu_close = 2131427904;

    public static int iv_move_left = 2131427905;

    public static int iv_move_right = 2131427906;

    public static int iv_msg = 2131427907;

    public static int iv_new = 2131427908;

    public static int iv_price = 2131427909;

    public static int iv_right_back = 2131427910;

    public static int iv_rota_left = 2131427911;

    public static int iv_rota_right = 2131427912;

    public static int iv_scale_left = 2131427913;

    public static int iv_scale_right = 2131427914;

    public static int iv_set = 2131427915;

    public static int iv_share = 2131427916;

    public static int iv_share_face = 2131427917;

    public static int iv_share_ins = 2131427918;

    public static int iv_share_local = 2131427919;

    public static int iv_share_more = 2131427920;

    public static int iv_share_twi = 2131427921;

    public static int iv_shrink = 2131427922;

    public static int iv_tab = 2131427923;

    public static int iv_tip = 2131427924;

    public static int iv_top = 2131427925;

    public static int iv_type = 2131427926;

    public static int la_share = 2131427930;

    public static int lav = 2131427932;

    public static int lav_anim = 2131427933;

    public static int lav_course = 2131427934;

    public static int lav_left = 2131427935;

    public static int lav_recycle = 2131427936;

    public static int lav_right = 2131427937;

    public static int lav_sale = 2131427938;

    public static int ll_bg = 2131427950;

    public static int ll_buy_list = 2131427951;

    public static int ll_buy_result = 2131427952;

    public static int ll_center = 2131427953;

    public static int ll_drawerLayout = 2131427954;

    public static int ll_enter = 2131427955;

    public static int ll_free = 2131427956;

    public static int ll_index = 2131427957;

    public static int ll_month = 2131427958;

    public static int ll_null = 2131427959;

    public static int ll_pic = 2131427960;

    public static int ll_right = 2131427961;

    public static int ll_save = 2131427962;

    public static int ll_select_bg = 2131427963;

    public static int ll_share = 2131427964;

    public static int ll_share_to = 2131427965;

    public static int ll_sub = 2131427966;

    public static int ll_sub_info = 2131427967;

    public static int ll_top = 2131427968;

    public static int ll_video = 2131427969;

    public static int ll_week = 2131427970;

    public static int ll_windows_index = 2131427971;

    public static int ll_year = 2131427972;

    public static int llc_banner = 2131427973;

    public static int llc_banner_parent = 2131427974;

    public static int lottieAv = 2131427976;

    public static int lottieView = 2131427977;

    public static int lottie_av = 2131427978;

    public static int magicIndicator = 2131427980;

    public static int mlpv = 2131428192;

    public static int native_ad_background = 2131428229;

    public static int native_ad_button = 2131428231;

    public static int native_ad_image = 2131428232;

    public static int native_ad_title = 2131428233;

    public static int path_bar = 2131428274;

    public static int path_view = 2131428275;

    public static int pb_enter = 2131428276;

    public static int pb_free = 2131428277;

    public static int pb_month = 2131428278;

    public static int pb_week = 2131428279;

    public static int pb_year = 2131428280;

    public static int recyclerView = 2131428297;

    public static int recyclerViewHome = 2131428298;

    public static int recyclerViewMore = 2131428299;

    public static int recyclerViewTop = 2131428300;

    public static int rl = 2131428314;

    public static int rlAbout = 2131428315;

    public static int rlClause = 2131428316;

    public static int rlCourse = 2131428317;

    public static int rlFeedback = 2131428318;

    public static int rlPrivacy = 2131428319;

    public static int rlRate = 2131428320;

    public static int rlSubscribe = 2131428321;

    public static int rlTitle = 2131428322;

    public static int rl_anim = 2131428323;

    public static int rl_box = 2131428324;

    public static int rl_free = 2131428325;

    public static int rl_game = 2131428326;

    public static int rl_month = 2131428327;

    public static int rl_more_game = 2131428328;

    public static int rl_root = 2131428329;

    public static int rl_title = 2131428330;

    public static int rl_top = 2131428331;

    public static int rl_vib = 2131428332;

    public static int rl_week = 2131428333;

    public static int rl_year = 2131428334;

    public static int rv = 2131428338;

    public static int rv_color = 2131428339;

    public static int rv_rota = 2131428340;

    public static int rv_topic = 2131428341;

    public static int sc_disp_num = 2131428345;

    public static int sc_left = 2131428346;

    public static int sc_music = 2131428347;

    public static int sc_open_screen = 2131428348;

    public static int sc_see = 2131428349;

    public static int sc_sound = 2131428350;

    public static int sc_tip = 2131428351;

    public static int sc_vib = 2131428352;

    public static int sw_open_filter = 2131428422;

    public static int sw_show_num = 2131428423;

    public static int tab_layout = 2131428425;

    public static int toolbar = 2131428468;

    public static int tv_anim_aw = 2131428486;

    public static int tv_anim_title = 2131428487;

    public static int tv_aw = 2131428488;

    public static int tv_big_tip = 2131428489;

    public static int tv_btm = 2131428490;

    public static int tv_btn = 2131428491;

    public static int tv_bug_tip = 2131428492;

    public static int tv_cancel = 2131428493;

    public static int tv_clue_num = 2131428494;

    public static int tv_clue_num_01 = 2131428495;

    public static int tv_clue_num_02 = 2131428496;

    public static int tv_clue_num_03 = 2131428497;

    public static int tv_clue_num_04 = 2131428498;

    public static int tv_copy = 2131428499;

    public static int tv_cur_price_01 = 2131428500;

    public static int tv_cur_price_02 = 2131428501;

    public static int tv_cur_price_03 = 2131428502;

    public static int tv_cur_price_04 = 2131428503;

    public static int tv_enter_money = 2131428506;

    public static int tv_enter_title = 2131428507;

    public static int tv_fb = 2131428508;

    public static int tv_feedback = 2131428509;

    public static int tv_free = 2131428511;

    public static int tv_help = 2131428512;

    public static int tv_more = 2131428513;

    public static int tv_new_tag = 2131428514;

    public static int tv_ok = 2131428515;

    public static int tv_old_price_02 = 2131428516;

    public static int tv_old_price_03 = 2131428517;

    public static int tv_old_price_04 = 2131428518;

    public static int tv_pass_tip = 2131428519;

    public static int tv_pos = 2131428520;

    public static int tv_progress = 2131428521;

    public static int tv_rate = 2131428522;

    public static int tv_s_tip = 2131428523;

    public static int tv_sub_info = 2131428525;

    public static int tv_tab = 2131428532;

    public static int tv_text = 2131428533;

    public static int tv_tip = 2131428534;

    public static int tv_title = 2131428535;

    public static int tv_watch_a_video = 2131428536;

    public static int view = 2131428547;

    public static int viewPager = 2131428548;

    public static int view_bg = 2131428549;

    public static int view_line = 2131428550;

    public static int view_pager = 2131428552;

    public static int view_puz_anim = 2131428553;

    public static int view_shadow = 2131428554;

    public static int view_shadow_left = 2131428555;

    public static int view_topic_shadow = 2131428556;

    public static int vs_al_topic = 2131428564;

    public static int vs_color = 2131428565;

    public static int vs_color_al = 2131428566;

    public static int vs_done = 2131428567;

    public static int vs_toast = 2131428568;

    public static int vs_toast_al = 2131428569;

    public static int vs_top_center = 2131428570;

    public static int vs_top_center_al = 2131428571;

    public static int vs_top_center_clue_al = 2131428572;

    public static int vs_top_center_present_clue = 2131428573;

    public static int vs_topic = 2131428574;

    public static int vs_zoom_anim = 2131428575;

    public static int vs_zoom_anim_al = 2131428576;

    public static int webView = 2131428578;

    public static int web_title = 2131428579;

    private id() {}
  }

  public static final class layout {
    public static int activity_about = 2131623964;

    public static int activity_course = 2131623965;

    public static int activity_draw_poly = 2131623966;

    public static int activity_launcher = 2131623968;

    public static int activity_main = 2131623970;

    public static int activity_poly_course = 2131623971;

    public static int activity_private_cypolicy = 2131623972;

    public static int activity_puzzle_course_scale = 2131623973;

    public static int activity_rota_course = 2131623974;

    public static int activity_rota_poly = 2131623975;

    public static int activity_share = 2131623976;

    public static int activity_subscribe = 2131623977;

    public static int dialog_clue = 2131624013;

    public static int dialog_play_info = 2131624014;

    public static int dialog_rate_layout = 2131624015;

    public static int dialog_rota_no_video = 2131624016;

    public static int dialog_share_complete = 2131624017;

    public static int dialog_share_res_layout = 2131624018;

    public static int dialog_sub_ok_layout = 2131624019;

    public static int dialog_theme_info = 2131624020;

    public static int dialog_tip_layout = 2131624021;

    public static int dialog_video = 2131624022;

    public static int dialog_yes_no_layout = 2131624023;

    public static int fgm_home = 2131624057;

    public static int fgm_rota_list = 2131624058;

    public static int fgm_work = 2131624059;

    public static int follow_ad = 2131624060;

    public static int fragment_course = 2131624061;

    public static int game_play_sub = 2131624064;

    public static int game_show_zoom = 2131624065;

    public static int home_all_theme = 2131624066;

    public static int home_top_banner = 2131624067;

    public static int home_top_banner_ad = 2131624068;

    public static int include_fgm_cloud = 2131624076;

    public static int item_bg_color = 2131624077;

    public static int item_home_default = 2131624078;

    public static int item_home_default_ad = 2131624079;

    public static int item_home_more_theme = 2131624080;

    public static int item_home_more_theme_ad = 2131624081;

    public static int item_home_more_theme_title = 2131624082;

    public static int item_home_top_banner = 2131624083;

    public static int item_index_more_theme_paren = 2131624084;

    public static int item_lowpoly_view = 2131624085;

    public static int item_main_pic_title = 2131624086;

    public static int item_rota_ad = 2131624087;

    public static int item_rota_default = 2131624088;

    public static int item_rota_title = 2131624089;

    public static int item_topic_content = 2131624090;

    public static int item_topic_content_ad = 2131624091;

    public static int layout_game_top_center = 2131624092;

    public static int layout_present_clue = 2131624093;

    public static int main_activity_left = 2131624098;

    public static int toast_view = 2131624255;

    public static int view_color_selector = 2131624257;

    public static int view_tab_item = 2131624258;

    public static int view_tab_pager = 2131624259;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131755008;

    private mipmap() {}
  }

  public static final class raw {
    public static int m_bgm = 2131886094;

    public static int m_click_close = 2131886095;

    public static int m_click_open = 2131886096;

    public static int m_poly = 2131886097;

    public static int m_poly_reset = 2131886098;

    public static int m_rota_done = 2131886099;

    private raw() {}
  }

  public static final class string {
    public static int EAS_APP_ID = 2131951617;

    public static int about_activity_contact_us = 2131951645;

    public static int about_activity_tip = 2131951646;

    public static int ad_sdk_key = 2131951648;

    public static int adjust_token = 2131951649;

    public static int admob_app_id = 2131951650;

    public static int app_cancel_big = 2131951706;

    public static int app_click_exit_tip = 2131951707;

    public static int app_continue_big = 2131951708;

    public static int app_delete_big = 2131951709;

    public static int app_name = 2131951710;

    public static int app_ok_big = 2131951711;

    public static int app_share_big = 2131951712;

    public static int app_title_more_game = 2131951713;

    public static int app_yes_big = 2131951714;

    public static int banner_unit_id = 2131951727;

    public static int close_music = 2131951738;

    public static int close_sound = 2131951739;

    public static int close_vibrator = 2131951740;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131951742;

    public static int course_move_tip = 2131951762;

    public static int course_move_title = 2131951763;

    public static int course_scale_tip = 2131951764;

    public static int course_scale_title = 2131951765;

    public static int default_web_client_id = 2131951766;

    public static int dialog_sub_bt_ad = 2131951768;

    public static int dialog_sub_bt_sub_ad = 2131951769;

    public static int dialog_sub_bt_sub_free = 2131951770;

    public static int dialog_sub_bt_sub_sub = 2131951771;

    public static int dialog_tip_del = 2131951772;

    public static int dialog_tip_video_error = 2131951773;

    public static int done_great = 2131951774;

    public static int ixtafen_id = 2131951858;

    public static int facebook_app_id = 2131951864;

    public static int fb_login_protocol_scheme = 2131951868;

    public static int feedback_email = 2131951872;

    public static int feelback_email = 2131951902;

    public static int firebase_database_url = 2131951903;

    public static int football = 2131951904;

    public static int free = 2131951905;

    public static int game_clue = 2131951906;

    public static int game_clue_close = 2131951907;

    public static int game_clue_more = 2131951908;

    public static int game_clue_open = 2131951909;

    public static int game_clue_remove_db = 2131951910;

    public static int game_display_num_close = 2131951911;

    public static int game_display_num_open = 2131951912;

    public static int game_filter = 2131951913;

    public static int game_help = 2131951914;

    public static int game_in_app_buy_clue = 2131951915;

    public static int game_mini_cs_tip = 2131951916;

    public static int game_progress = 2131951917;

    public static int game_recycler_fgm = 2131951918;

    public static int game_screen_close = 2131951919;

    public static int game_screen_open = 2131951920;

    public static int game_show_num = 2131951921;

    public static int gcm_defaultSenderId = 2131951922;

    public static int google_api_key = 2131951923;

    public static int google_app_id = 2131951924;

    public static int google_crash_reporting_api_key = 2131951925;

    public static int google_storage_bucket = 2131951926;

    public static int i_know = 2131951928;

    public static int index_fragment_null_tip = 2131951936;

    public static int index_left_about = 2131951937;

    public static int index_left_course = 2131951938;

    public static int index_left_feedback = 2131951939;

    public static int index_left_rate = 2131951940;

    public static int index_left_subscribe = 2131951941;

    public static int index_list_item_ad_tag = 2131951942;

    public static int index_list_item_new_tag = 2131951943;

    public static int index_list_title_page = 2131951944;

    public static int index_menu_left_clause = 2131951945;

    public static int index_menu_left_privacy = 2131951946;

    public static int index_title_home = 2131951947;

    public static int index_title_rota = 2131951948;

    public static int index_title_work = 2131951949;

    public static int index_top_play = 2131951950;

    public static int interstitial_unit_id = 2131951951;

    public static int lock_group_tip = 2131951953;

    public static int lock_group_title = 2131951954;

    public static int make_img_fail = 2131951986;

    public static int max_sdk_key = 2131952007;

    public static int more = 2131952034;

    public static int music = 2131952071;

    public static int next_game = 2131952075;

    public static int no_video_tip = 2131952076;

    public static int one = 2131952087;

    public static int open_app_unit_id = 2131952088;

    public static int open_music = 2131952089;

    public static int open_sound = 2131952090;

    public static int open_vibrator = 2131952091;

    public static int pass_num_tip = 2131952092;

    public static int project_id = 2131952098;

    public static int puz_course_move_title = 2131952099;

    public static int puz_course_mv_aw = 2131952100;

    public static int puz_course_mv_title = 2131952101;

    public static int puz_course_mv_try = 2131952102;

    public static int puz_course_sc_aw = 2131952103;

    public static int puz_course_sc_title = 2131952104;

    public static int puz_course_sc_try = 2131952105;

    public static int puz_course_scale_title = 2131952106;

    public static int replay = 2131952107;

    public static int rewarded_unit_id = 2131952108;

    public static int rota_course_big_title = 2131952109;

    public static int rota_course_start = 2131952110;

    public static int rota_course_title = 2131952111;

    public static int rota_course_try_aw = 2131952112;

    public static int rota_course_try_done = 2131952113;

    public static int rota_course_try_title = 2131952114;

    public static int rota_course_x_aw = 2131952115;

    public static int rota_course_y_aw = 2131952116;

    public static int score_tip = 2131952124;

    public static int sdkX_adjustId = 2131952127;

    public static int sdkX_admobId = 2131952128;

    public static int sdkX_bannerId = 2131952136;

    public static int sdkX_custom_email = 2131952138;

    public static int sdkX_easId = 2131952139;

    public static int sdkX_ixtafen_app_id = 2131952140;

    public static int sdkX_ixtafen_app_secret = 2131952141;

    public static int sdkX_facebookId = 2131952142;

    public static int sdkX_facebookToken = 2131952143;

    public static int sdkX_interstitialId = 2131952146;

    public static int sdkX_max_cmp = 2131952147;

    public static int sdkX_policy_url = 2131952153;

    public static int sdkX_terms_url = 2131952159;

    public static int sdkX_umengId = 2131952160;

    public static int sdkX_videoId = 2131952163;

    public static int sdkx_plugin_version = 2131952164;

    public static int seven = 2131952166;

    public static int shape_image_success = 2131952167;

    public static int shape_permissions_tip = 2131952168;

    public static int shape_setting = 2131952169;

    public static int share_activity_PIC = 2131952170;

    public static int share_activity_VIDEO = 2131952171;

    public static int share_activity_title = 2131952172;

    public static int share_click_copy = 2131952173;

    public static int share_close_underlay = 2131952174;

    public static int share_copy_content = 2131952175;

    public static int share_copy_success = 2131952176;

    public static int share_open_underlay = 2131952177;

    public static int share_save = 2131952178;

    public static int share_tip = 2131952179;

    public static int skip = 2131952180;

    public static int sound = 2131952185;

    public static int start_play = 2131952187;

    public static int store_channel = 2131952189;

    public static int sub_dialog_waite_video = 2131952190;

    public static int sub_help_all = 2131952191;

    public static int sub_info = 2131952192;

    public static int sub_title = 2131952193;

    public static int subscribe_activity_bt_Day = 2131952194;

    public static int subscribe_activity_bt_monthly = 2131952195;

    public static int subscribe_activity_btn_free_trial = 2131952196;

    public static int subscribe_activity_reset = 2131952197;

    public static int subscribe_activity_tip = 2131952198;

    public static int subscribe_activity_tip_free_popular = 2131952199;

    public static int subscribe_activity_tip_renewable = 2131952200;

    public static int subscribe_activity_tip_sub_discount = 2131952201;

    public static int subscribe_activity_tip_sub_most = 2131952202;

    public static int subscribe_activity_tip_sub_recommended = 2131952203;

    public static int subscribe_ok_tip = 2131952204;

    public static int the_eu_agreement_account_token = 2131952205;

    public static int tip_subscribe_fail = 2131952206;

    public static int tip_subscribe_network = 2131952207;

    public static int toast_share_facebook_not_install = 2131952208;

    public static int toast_share_instagram_not_install = 2131952209;

    public static int toast_share_twi_not_install = 2131952210;

    public static int topic = 2131952211;

    public static int twelve = 2131952363;

    public static int umeng_GDPR_CHOOSE = 2131952364;

    public static int umeng_RES_GAME_NUM = 2131952365;

    public static int umeng_SHARE_COUNT = 2131952366;

    public static int umeng_SUB_CLICK_TAG = 2131952367;

    public static int umeng_SUB_COUNT = 2131952368;

    public static int umeng_VIDEO_CLICK_TAG = 2131952369;

    public static int umeng_sdk_key = 2131952370;

    public static int unity_zone_id = 2131952371;

    public static int vibrator = 2131952372;

    public static int video_unlock = 2131952373;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 2132017194;

    public static int Game_Theme = 2132017478;

    public static int IAPTheme_new = 2132017479;

    public static int Theme_white = 2132017892;

    public static int TransparentTheme = 2132017893;

    public static int toolbar_theme = 2132018293;

    private style() {}
  }

  public static final class styleable {
    public static int[] CircleProgressbar = {
      2130969479, 2130969495, 2130969567, 2130969663
    };

    public static int CircleProgressbar_radius = 0;

    public static int CircleProgressbar_ringColor = 1;

    public static int CircleProgressbar_strokeWidth = 2;

    public static int CircleProgressbar_textColor = 3;

    private styleable() {}
  }

  public static final class xml {
    public static int filepaths = 2132148226;

    public static int network_security_config = 2132148230;

    private xml() {}
  }
}
