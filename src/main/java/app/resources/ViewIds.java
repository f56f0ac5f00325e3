/*
 * Holds a fixed table of int identifiers keyed by field name, with no methods and no instance
 * state; every member is a public static final int. Values run from 2131296256 at ALT to
 * 2131297041 at zoom, each declaration taking the next integer, in the order the names sort by
 * character code. Most fields get their value at the declaration and so are constant variables.
 * The rest are blank finals that the static initializer at the end assigns exactly once, when the
 * class is first initialized. The two kinds differ in whether a value can be a switch case label
 * and in when a read is resolved.
 */
package app.resources;

/**
 * Declared final, so no subclass can exist. No constructor is written, so the implicit one builds
 * instances that carry nothing, because every field is static. Users compare these values by int
 * equality, so only the numbers matter at run time. The unbroken run of values keeps any two
 * fields apart under such a comparison.
 */
public final class ViewIds {
/**
 * First and lowest value. Names are ordered by character code, so the all-uppercase names come
 * first: uppercase letters (codes 65 to 90) sort before the underscore (95) and before lowercase
 * letters (97 to 122). ALT, BOTTOM_END and BOTTOM_START take 2131296256, 2131296257 and
 * 2131296258, each one more than the last.
 */
public static final int ALT = 2131296256;
public static final int BOTTOM_END = 2131296257;
public static final int BOTTOM_START = 2131296258;
public static final int CTRL = 2131296259;
public static final int FUNCTION = 2131296260;
public static final int META = 2131296261;
public static final int NO_DEBUG = 2131296262;
public static final int SHIFT = 2131296263;
public static final int SHOW_ALL = 2131296264;
public static final int SHOW_PATH = 2131296265;
public static final int SHOW_PROGRESS = 2131296266;
public static final int SYM = 2131296267;
public static final int TOP_END = 2131296268;
public static final int TOP_START = 2131296269;
/**
 * _byte follows TOP_START directly, 2131296269 then 2131296270, because a leading underscore sorts
 * after every uppercase letter and before every lowercase one. The six underscore-prefixed names
 * fill 2131296270 through 2131296275. accelerate then starts the lowercase run at 2131296276.
 */
public static final int _byte = 2131296270;
public static final int _double = 2131296271;
public static final int _float = 2131296272;
public static final int _integer = 2131296273;
public static final int _long = 2131296274;
public static final int _short = 2131296275;
public static final int accelerate = 2131296276;
public static final int accessibility_action_clickable_span = 2131296277;
/**
 * The custom-action names are ordered as strings, not as numbers. After _0 (2131296278) and _1
 * (2131296279) come _10 through _19 (2131296280 to 2131296289), and only then _2 at 2131296290.
 * The 32 suffixes 0 to 31 use 2131296278 to 2131296309, but a value cannot be computed as a base
 * plus the suffix. Each one has to be read from its own field.
 */
public static final int accessibility_custom_action_0 = 2131296278;
public static final int accessibility_custom_action_1 = 2131296279;
public static final int accessibility_custom_action_10 = 2131296280;
public static final int accessibility_custom_action_11 = 2131296281;
public static final int accessibility_custom_action_12 = 2131296282;
public static final int accessibility_custom_action_13 = 2131296283;
public static final int accessibility_custom_action_14 = 2131296284;
public static final int accessibility_custom_action_15 = 2131296285;
public static final int accessibility_custom_action_16 = 2131296286;
public static final int accessibility_custom_action_17 = 2131296287;
public static final int accessibility_custom_action_18 = 2131296288;
public static final int accessibility_custom_action_19 = 2131296289;
/**
 * _2 lands at 2131296290, eleven above _1, because the ten two-digit names starting with 1 sort
 * between them. In the same way, _3 at 2131296301 follows _29 at 2131296300, and _30 and _31
 * (2131296302 and 2131296303) come before _4 at 2131296304.
 */
public static final int accessibility_custom_action_2 = 2131296290;
public static final int accessibility_custom_action_20 = 2131296291;
public static final int accessibility_custom_action_21 = 2131296292;
public static final int accessibility_custom_action_22 = 2131296293;
public static final int accessibility_custom_action_23 = 2131296294;
public static final int accessibility_custom_action_24 = 2131296295;
public static final int accessibility_custom_action_25 = 2131296296;
public static final int accessibility_custom_action_26 = 2131296297;
public static final int accessibility_custom_action_27 = 2131296298;
public static final int accessibility_custom_action_28 = 2131296299;
public static final int accessibility_custom_action_29 = 2131296300;
public static final int accessibility_custom_action_3 = 2131296301;
public static final int accessibility_custom_action_30 = 2131296302;
public static final int accessibility_custom_action_31 = 2131296303;
public static final int accessibility_custom_action_4 = 2131296304;
public static final int accessibility_custom_action_5 = 2131296305;
public static final int accessibility_custom_action_6 = 2131296306;
public static final int accessibility_custom_action_7 = 2131296307;
public static final int accessibility_custom_action_8 = 2131296308;
public static final int accessibility_custom_action_9 = 2131296309;
/**
 * action0 precedes action_bar because the digit 0, code 48, sorts before the underscore. The
 * action_ names then run without gaps from action_bar at 2131296311 to action_text at 2131296327,
 * 17 names for 17 values.
 */
public static final int action0 = 2131296310;
public static final int action_bar = 2131296311;
public static final int action_bar_activity_content = 2131296312;
public static final int action_bar_container = 2131296313;
public static final int action_bar_root = 2131296314;
public static final int action_bar_spinner = 2131296315;
public static final int action_bar_subtitle = 2131296316;
public static final int action_bar_title = 2131296317;
public static final int action_container = 2131296318;
public static final int action_context_bar = 2131296319;
public static final int action_divider = 2131296320;
public static final int action_image = 2131296321;
public static final int action_menu_divider = 2131296322;
public static final int action_menu_presenter = 2131296323;
public static final int action_mode_bar = 2131296324;
public static final int action_mode_bar_stub = 2131296325;
public static final int action_mode_close_button = 2131296326;
public static final int action_text = 2131296327;
public static final int actions = 2131296328;
public static final int activity_chooser_view_content = 2131296329;
public static final int ad_notification_view = 2131296330;
/**
 * Blank final: no value is given here, and the static initializer assigns 2131296331, the integer
 * between ad_notification_view (2131296330) and add (2131296332). It is not a constant variable,
 * so it cannot be a switch case label or an annotation element value. Any read of it from another
 * class first triggers this class's initialization, so the assigned value is the one seen.
 * Dropping its assignment from the static block, or assigning it twice, stops the class from
 * building.
 */
public static final int ad_view_container;
/**
 * add is a constant variable, unlike its blank neighbours. Classes that use it copy 2131296332
 * into their own code when they are built. If this number changes and those classes are not
 * rebuilt, they keep the old value.
 */
public static final int add = 2131296332;
public static final int addToPlaylist_container = 2131296333;
public static final int add_playlist;
public static final int adjust_height = 2131296335;
public static final int adjust_width = 2131296336;
public static final int albums_refresh;
public static final int alertTitle = 2131296338;
public static final int aligned = 2131296339;
public static final int all = 2131296340;
public static final int always = 2131296341;
public static final int animateToEnd = 2131296342;
public static final int animateToStart = 2131296343;
/**
 * appBarLayout (2131296344, assigned in the static block) sorts ahead of app_bar_layout
 * (2131296345) because uppercase B, code 66, is below the underscore. The two names differ only in
 * spelling style, yet they hold separate values, so a check against one never matches the other.
 */
public static final int appBarLayout;
public static final int app_bar_layout;
public static final int app_version;
public static final int artists_refresh;
public static final int asConfigured = 2131296348;
public static final int ascending = 2131296349;
public static final int async = 2131296350;
public static final int auto = 2131296351;
public static final int autoComplete = 2131296352;
public static final int autoCompleteToEnd = 2131296353;
public static final int autoCompleteToStart = 2131296354;
public static final int background = 2131296355;
public static final int background_last_played;
public static final int background_pl;
/**
 * barBackground, barCardView and barProgress get 2131296358 to 2131296360 in the static block.
 * They precede barrier at 2131296361 because B, C and P sort before lowercase r. The same rule
 * puts any camel-case continuation ahead of lowercase continuations that share its prefix.
 */
public static final int barBackground;
public static final int barCardView;
public static final int barProgress;
public static final int barrier = 2131296361;
public static final int baseline = 2131296362;
public static final int beginOnFirstDraw = 2131296363;
public static final int beginning = 2131296364;
public static final int bg_blur;
public static final int bg_enqueue_below_rv;
public static final int bg_theme;
public static final int bidirectional = 2131296368;
public static final int blocking = 2131296369;
public static final int body = 2131296370;
public static final int bottom = 2131296371;
public static final int bottom_sheet = 2131296372;
public static final int bottom_sheet_main_player_control;
public static final int bounce = 2131296374;
public static final int boxView;
public static final int box_pro_version = 2131296376;
public static final int browser_actions_header_text = 2131296377;
public static final int browser_actions_menu_item_icon = 2131296378;
public static final int browser_actions_menu_item_text = 2131296379;
public static final int browser_actions_menu_items = 2131296380;
public static final int browser_actions_menu_view = 2131296381;
public static final int btn_add_songs;
public static final int btn_buy_now;
public static final int buttonPanel = 2131296384;
public static final int cancel = 2131296385;
public static final int cancel_action = 2131296386;
public static final int cancel_button = 2131296387;
public static final int center = 2131296388;
public static final int center_horizontal = 2131296389;
public static final int center_vertical = 2131296390;
public static final int chain = 2131296391;
public static final int chains = 2131296392;
public static final int checkbox = 2131296393;
public static final int checkbox_song;
public static final int checked = 2131296395;
public static final int chip = 2131296396;
/**
 * chip1 to chip3 (2131296397 to 2131296399) sit between chip (2131296396) and chip_group
 * (2131296400). A name that is a prefix of another sorts first, and digits sort before the
 * underscore.
 */
public static final int chip1 = 2131296397;
public static final int chip2 = 2131296398;
public static final int chip3 = 2131296399;
public static final int chip_group = 2131296400;
public static final int chronometer = 2131296401;
public static final int circleView;
public static final int circle_center = 2131296403;
public static final int circular = 2131296404;
public static final int clear_text = 2131296405;
public static final int clip_horizontal = 2131296406;
public static final int clip_vertical = 2131296407;
public static final int close_ad;
public static final int close_enqueue_bottom_sheet;
public static final int close_sheet = 2131296410;
public static final int collapseActionView = 2131296411;
public static final int collapsedAppBar;
public static final int confirm_button = 2131296413;
public static final int constrain = 2131296414;
public static final int constrain1 = 2131296415;
public static final int constrain2 = 2131296416;
/**
 * The names sharing the constraint prefix run constraintLayout (2131296417), constraintLayout2
 * (2131296418), then constraint_mini_player (2131296419, from the static block). The shorter name
 * comes first, and the uppercase L sorts before the underscore.
 */
public static final int constraintLayout = 2131296417;
public static final int constraintLayout2 = 2131296418;
public static final int constraint_mini_player;
public static final int container;
public static final int container_album;
public static final int container_effect_type = 2131296422;
public static final int container_mini_player_control = 2131296423;
public static final int container_play_shuffle;
public static final int container_search = 2131296425;
public static final int content = 2131296426;
public static final int contentPanel = 2131296427;
public static final int content_text = 2131296428;
public static final int control_play = 2131296429;
/**
 * controller3D, controllerBass and controller_volume get 2131296430, 2131296431 and 2131296432,
 * all in the static block. The characters after the shared prefix are 3, B and _, with codes 51,
 * 66 and 95, and these codes fix the order.
 */
public static final int controller3D;
public static final int controllerBass;
public static final int controller_volume;
public static final int coordinator = 2131296433;
public static final int cos = 2131296434;
public static final int cta;
public static final int custom = 2131296436;
public static final int customPanel = 2131296437;
public static final int custom_image = 2131296438;
public static final int cut = 2131296439;
public static final int cut_song = 2131296440;
public static final int dark = 2131296441;
public static final int date_added = 2131296442;
public static final int date_picker_actions = 2131296443;
public static final int decelerate = 2131296444;
public static final int decelerateAndComplete = 2131296445;
public static final int decor_content_parent = 2131296446;
public static final int default_activity_button = 2131296447;
public static final int del_song;
public static final int delete_playlist = 2131296449;
public static final int delete_song = 2131296450;
public static final int deltaRelative = 2131296451;
public static final int denied;
public static final int design_bottom_sheet = 2131296453;
public static final int design_menu_item_action_area = 2131296454;
public static final int design_menu_item_action_area_stub = 2131296455;
public static final int design_menu_item_text = 2131296456;
public static final int design_navigation_view = 2131296457;
public static final int dialog_button = 2131296458;
public static final int dimensions = 2131296459;
public static final int direct = 2131296460;
public static final int disableHome = 2131296461;
public static final int disablePostScroll = 2131296462;
public static final int disableScroll = 2131296463;
public static final int discreteSlider;
public static final int dragDown = 2131296465;
public static final int dragEnd = 2131296466;
public static final int dragLeft = 2131296467;
public static final int dragRight = 2131296468;
public static final int dragStart = 2131296469;
public static final int dragUp = 2131296470;
public static final int drag_handle;
public static final int drawer_layout;
public static final int dropdown_menu = 2131296473;
public static final int easeIn = 2131296474;
public static final int easeInOut = 2131296475;
public static final int easeOut = 2131296476;
/**
 * Among the edit_ names, from edit_album_name (2131296477) to edit_song_name (2131296483), only
 * edit_query at 2131296482 is set at its declaration. In a switch over these ids, only edit_query
 * could be a case label; the others would have to be compared with if statements.
 */
public static final int edit_album_name;
public static final int edit_artist_name;
public static final int edit_cancle;
public static final int edit_done;
public static final int edit_pl_name;
public static final int edit_query = 2131296482;
public static final int edit_song_name;
public static final int end = 2131296484;
public static final int end_padder = 2131296485;
public static final int enterAlways = 2131296486;
public static final int enterAlwaysCollapsed = 2131296487;
public static final int equalizerBlocker;
public static final int equalizer_action_container = 2131296489;
public static final int equalizer_back_btn;
public static final int equalizer_fragment_title = 2131296491;
public static final int equalizer_switch;
public static final int error_frame = 2131296493;
public static final int error_x = 2131296494;
public static final int exitUntilCollapsed = 2131296495;
/**
 * The exo_-prefixed names form one unbroken block of 24 constant variables, from exo_ad_overlay at
 * 2131296496 through exo_vr at 2131296519. Every one is initialized at its declaration, so all of
 * them can serve as case labels.
 */
public static final int exo_ad_overlay = 2131296496;
public static final int exo_artwork = 2131296497;
public static final int exo_buffering = 2131296498;
public static final int exo_content_frame = 2131296499;
public static final int exo_controller = 2131296500;
public static final int exo_controller_placeholder = 2131296501;
public static final int exo_duration = 2131296502;
public static final int exo_error_message = 2131296503;
public static final int exo_ffwd = 2131296504;
public static final int exo_next = 2131296505;
public static final int exo_overlay = 2131296506;
public static final int exo_pause = 2131296507;
public static final int exo_play = 2131296508;
public static final int exo_position = 2131296509;
public static final int exo_prev = 2131296510;
public static final int exo_progress = 2131296511;
public static final int exo_progress_placeholder = 2131296512;
public static final int exo_repeat_toggle = 2131296513;
public static final int exo_rew = 2131296514;
public static final int exo_shuffle = 2131296515;
public static final int exo_shutter = 2131296516;
public static final int exo_subtitles = 2131296517;
public static final int exo_track_selection_view = 2131296518;
public static final int exo_vr = 2131296519;
public static final int expand_activities_button = 2131296520;
public static final int expanded_menu = 2131296521;
public static final int fab_add_song;
public static final int fab_detail;
public static final int fade = 2131296524;
/**
 * fast_scroller comes before fastscroll_bubble because the underscore, code 95, sorts below
 * lowercase s, code 115. Its value, 2131296525, is assigned in the static block and sits between
 * fade (2131296524) and fastscroll_bubble (2131296526).
 */
public static final int fast_scroller;
public static final int fastscroll_bubble = 2131296526;
public static final int fastscroll_handle = 2131296527;
public static final int fastscroll_scrollbar = 2131296528;
public static final int fastscroll_track = 2131296529;
public static final int filename = 2131296530;
public static final int fill = 2131296531;
public static final int fill_horizontal = 2131296532;
public static final int fill_vertical = 2131296533;
public static final int filled = 2131296534;
public static final int fit = 2131296535;
public static final int fitToContents = 2131296536;
public static final int fixed = 2131296537;
public static final int fixed_height = 2131296538;
public static final int fixed_width = 2131296539;
public static final int flip = 2131296540;
public static final int floating = 2131296541;
public static final int folders_refresh;
public static final int forever = 2131296543;
public static final int fragment_box;
public static final int fragment_container = 2131296545;
public static final int fragment_container_view_tag = 2131296546;
public static final int frameLayout = 2131296547;
public static final int genres_refresh;
public static final int ghost_view = 2131296549;
public static final int ghost_view_holder = 2131296550;
public static final int glide_custom_view_target_tag = 2131296551;
public static final int gone = 2131296552;
public static final int gradient = 2131296553;
public static final int grant;
public static final int graph = 2131296555;
public static final int graph_wrap = 2131296556;
public static final int grid = 2131296557;
public static final int group1 = 2131296558;
public static final int group_divider = 2131296559;
public static final int groups = 2131296560;
public static final int guideline = 2131296561;
/**
 * header is a blank final assigned 2131296562, and header_title right after it is fixed at
 * 2131296563. Nearby names with a shared prefix can still split across the two kinds.
 */
public static final int header;
public static final int header_title = 2131296563;
public static final int headline = 2131296564;
public static final int hideable = 2131296565;
public static final int home = 2131296566;
public static final int homeAsUp = 2131296567;
public static final int honorRequest = 2131296568;
public static final int horizontal = 2131296569;
public static final int ic_more;
public static final int icon;
public static final int icon_frame = 2131296572;
public static final int icon_group = 2131296573;
public static final int icon_only = 2131296574;
public static final int ifRoom = 2131296575;
public static final int ignore = 2131296576;
public static final int ignoreRequest = 2131296577;
public static final int image = 2131296578;
public static final int imageView = 2131296579;
/**
 * imageView12 (2131296580) precedes imageView3 (2131296582) because the suffixes compare character
 * by character, and 1 is below 3 whatever digits follow. The eleven names run imageView, 12, 15,
 * 3, 30, 35, 4, 5, 7, 8, 9, covering 2131296579 to 2131296589.
 */
public static final int imageView12 = 2131296580;
public static final int imageView15 = 2131296581;
public static final int imageView3 = 2131296582;
public static final int imageView30 = 2131296583;
public static final int imageView35 = 2131296584;
public static final int imageView4 = 2131296585;
public static final int imageView5 = 2131296586;
public static final int imageView7 = 2131296587;
public static final int imageView8 = 2131296588;
public static final int imageView9 = 2131296589;
public static final int image_artist;
public static final int image_bg_color;
public static final int image_bg_theme = 2131296592;
public static final int image_last_played = 2131296593;
public static final int image_pl;
public static final int image_rounded = 2131296595;
public static final int image_song;
public static final int image_song_atp;
public static final int image_theme;
public static final int img_album;
public static final int img_artist;
public static final int img_choose;
public static final int img_close_layout_pro_version;
public static final int img_close_lyrics;
public static final int img_close_panel;
public static final int img_color_choose;
public static final int img_container_themes;
public static final int img_enqueue;
public static final int img_enqueue_songs;
/**
 * img_five_star is a constant variable inside a run of blank finals. Its value 2131296609 is fixed
 * here, while img_enqueue_songs before it (2131296608) and img_genres after it (2131296610) come
 * from the static block. Whether a field can be a case label therefore varies name by name, even
 * within one prefix.
 */
public static final int img_five_star = 2131296609;
public static final int img_genres;
public static final int img_genres_icon;
/**
 * img_gow is likewise fixed at its declaration, at 2131296612. img_gow_cir, which holds the very
 * next value, 2131296613, is assigned in the static block.
 */
public static final int img_gow = 2131296612;
public static final int img_gow_cir;
public static final int img_intro;
public static final int img_main_player_song;
public static final int img_menu;
public static final int img_options;
public static final int img_pl_options;
public static final int img_play_shuffle = 2131296619;
public static final int img_player_control_song;
public static final int img_search;
public static final int img_sort;
public static final int img_splash = 2131296623;
public static final int img_timer;
public static final int img_volume;
public static final int img_wav;
public static final int incoming = 2131296627;
public static final int info = 2131296628;
public static final int inside = 2131296629;
public static final int invisible = 2131296630;
public static final int itNo;
public static final int itOK;
public static final int italic = 2131296633;
public static final int item_touch_helper_previous_elevation = 2131296634;
public static final int jumpToEnd = 2131296635;
public static final int jumpToStart = 2131296636;
public static final int labeled = 2131296637;
public static final int largeLabel = 2131296638;
public static final int later;
public static final int layout = 2131296640;
public static final int left = 2131296641;
public static final int light = 2131296642;
public static final int line1 = 2131296643;
public static final int line3 = 2131296644;
public static final int lineChart;
public static final int linear = 2131296646;
public static final int listMode = 2131296647;
public static final int list_item = 2131296648;
public static final int loading = 2131296649;
public static final int loading_progress;
public static final int lyric_container;
public static final int lyrics;
public static final int lyrics_artist;
public static final int lyrics_song_name;
public static final int mainBg;
/**
 * The five mainVerticalSeekBar names are consecutive, 2131296656 to 2131296660 in digit order, and
 * all are assigned in the static block. mainBg at 2131296655 sorts before them because B is below
 * V. main_player_control at 2131296661 sorts after them because the underscore is above every
 * uppercase letter.
 */
public static final int mainVerticalSeekBar1;
public static final int mainVerticalSeekBar2;
public static final int mainVerticalSeekBar3;
public static final int mainVerticalSeekBar4;
public static final int mainVerticalSeekBar5;
public static final int main_player_control;
public static final int mask_left = 2131296662;
public static final int mask_right = 2131296663;
public static final int masked = 2131296664;
/**
 * The material_ names hold 19 consecutive constant variables, 2131296665 to 2131296683. Next comes
 * maxPlaceholder, a blank final assigned 2131296684, and then maxPlaceholderLayout at 2131296685,
 * with the shorter name first.
 */
public static final int material_clock_display = 2131296665;
public static final int material_clock_face = 2131296666;
public static final int material_clock_hand = 2131296667;
public static final int material_clock_period_am_button = 2131296668;
public static final int material_clock_period_pm_button = 2131296669;
public static final int material_clock_period_toggle = 2131296670;
public static final int material_hour_text_input = 2131296671;
public static final int material_hour_tv = 2131296672;
public static final int material_label = 2131296673;
public static final int material_minute_text_input = 2131296674;
public static final int material_minute_tv = 2131296675;
public static final int material_textinput_timepicker = 2131296676;
public static final int material_timepicker_cancel_button = 2131296677;
public static final int material_timepicker_container = 2131296678;
public static final int material_timepicker_edit_text = 2131296679;
public static final int material_timepicker_mode_button = 2131296680;
public static final int material_timepicker_ok_button = 2131296681;
public static final int material_timepicker_view = 2131296682;
public static final int material_value_index = 2131296683;
public static final int maxPlaceholder;
public static final int maxPlaceholderLayout = 2131296685;
public static final int media_actions = 2131296686;
public static final int media_view = 2131296687;
public static final int message = 2131296688;
public static final int middle = 2131296689;
public static final int minPlaceholder;
public static final int minPlaceholderLayout = 2131296691;
public static final int mini = 2131296692;
public static final int mini_player_control_container;
public static final int month_grid = 2131296694;
public static final int month_navigation_bar = 2131296695;
public static final int month_navigation_fragment_toggle = 2131296696;
public static final int month_navigation_next = 2131296697;
public static final int month_navigation_previous = 2131296698;
public static final int month_title = 2131296699;
public static final int more = 2131296700;
public static final int motion_base = 2131296701;
/**
 * The mtrl_ names are 21 consecutive constant variables, 2131296702 to 2131296722. They follow
 * more at 2131296700 and motion_base at 2131296701, and they precede multiply at 2131296723.
 */
public static final int mtrl_calendar_day_selector_frame = 2131296702;
public static final int mtrl_calendar_days_of_week = 2131296703;
public static final int mtrl_calendar_frame = 2131296704;
public static final int mtrl_calendar_main_pane = 2131296705;
public static final int mtrl_calendar_months = 2131296706;
public static final int mtrl_calendar_selection_frame = 2131296707;
public static final int mtrl_calendar_text_input_frame = 2131296708;
public static final int mtrl_calendar_year_selector_frame = 2131296709;
public static final int mtrl_card_checked_layer_id = 2131296710;
public static final int mtrl_child_content_container = 2131296711;
public static final int mtrl_internal_children_alpha_tag = 2131296712;
public static final int mtrl_motion_snapshot_view = 2131296713;
public static final int mtrl_picker_fullscreen = 2131296714;
public static final int mtrl_picker_header = 2131296715;
public static final int mtrl_picker_header_selection_text = 2131296716;
public static final int mtrl_picker_header_title_and_selection = 2131296717;
public static final int mtrl_picker_header_toggle = 2131296718;
public static final int mtrl_picker_text_input_date = 2131296719;
public static final int mtrl_picker_text_input_range_end = 2131296720;
public static final int mtrl_picker_text_input_range_start = 2131296721;
public static final int mtrl_picker_title_text = 2131296722;
public static final int multiply = 2131296723;
/**
 * From music_bar at 2131296724 to nav_view at 2131296733, every name is a blank final except
 * native_ad_view, whose 2131296728 is set at its declaration. The nativeAd_ names sort before
 * native_ad_view because A, code 65, is below the underscore.
 */
public static final int music_bar;
public static final int nativeAd_background;
public static final int nativeAd_box;
public static final int nativeAd_container;
public static final int native_ad_view = 2131296728;
public static final int nav_equalizer;
public static final int nav_pro_version;
public static final int nav_setting;
public static final int nav_sleep_time;
public static final int nav_view;
public static final int navigation_header_container = 2131296734;
public static final int never = 2131296735;
public static final int noExit;
public static final int noScroll = 2131296737;
public static final int none = 2131296738;
public static final int normal = 2131296739;
public static final int notification_background = 2131296740;
public static final int notification_main_column = 2131296741;
public static final int notification_main_column_container = 2131296742;
public static final int notify_ad = 2131296743;
public static final int off = 2131296744;
public static final int on = 2131296745;
public static final int one = 2131296746;
public static final int options_view = 2131296747;
public static final int outgoing = 2131296748;
public static final int outline = 2131296749;
public static final int outside = 2131296750;
public static final int packed = 2131296751;
/**
 * pager is a blank final assigned 2131296752, between the constants packed (2131296751) and
 * parallax (2131296753).
 */
public static final int pager;
public static final int parallax = 2131296753;
public static final int parent = 2131296754;
public static final int parentPanel = 2131296755;
public static final int parentRelative = 2131296756;
public static final int parent_matrix = 2131296757;
public static final int password_toggle = 2131296758;
public static final int path = 2131296759;
public static final int pathRelative = 2131296760;
public static final int peekHeight = 2131296761;
public static final int percent = 2131296762;
public static final int pin = 2131296763;
/**
 * play_enqueue_song, player_control_view_mini and player_view_control are blank finals assigned
 * 2131296764, 2131296766 and 2131296768. The constants play_track (2131296765),
 * player_fragment_container (2131296767) and position (2131296769) fall between them. The two
 * kinds share one sequence, so neither set alone is contiguous. play_ sorts before player because
 * the underscore is below e.
 */
public static final int play_enqueue_song;
public static final int play_track = 2131296765;
public static final int player_control_view_mini;
public static final int player_fragment_container = 2131296767;
public static final int player_view_control;
public static final int position = 2131296769;
public static final int postLayout = 2131296770;
public static final int primary;
public static final int progressWheel = 2131296772;
public static final int progress_circular = 2131296773;
public static final int progress_dialog = 2131296774;
public static final int progress_fragment_song;
public static final int progress_horizontal = 2131296776;
public static final int progress_song;
public static final int radio = 2131296778;
public static final int range = 2131296779;
public static final int range_seek_bar;
public static final int rates = 2131296781;
public static final int rating_bar = 2131296782;
public static final int ratio = 2131296783;
public static final int rectangles = 2131296784;
public static final int recycle_album_list;
public static final int recycle_song_list;
public static final int recycler_view = 2131296787;
public static final int relativeLayout = 2131296788;
public static final int reverseSawtooth = 2131296789;
public static final int right = 2131296790;
public static final int right_icon = 2131296791;
public static final int right_side = 2131296792;
public static final int ringtone_type = 2131296793;
public static final int rounded = 2131296794;
public static final int row_index_key = 2131296795;
public static final int row_two = 2131296796;
/**
 * rv1 at 2131296797 comes ahead of rv_add_to_playlist (2131296798) because a digit sorts before
 * the underscore. The rv_ names then run to rv_themes_picker at 2131296809, and all of them are
 * blank finals except rv_effect_type at 2131296801.
 */
public static final int rv1 = 2131296797;
public static final int rv_add_to_playlist;
public static final int rv_artist_list;
public static final int rv_choose_color;
public static final int rv_effect_type = 2131296801;
public static final int rv_equalizer;
public static final int rv_folder;
public static final int rv_genres;
public static final int rv_main_player_control_songs_enqueue;
public static final int rv_playlist;
public static final int rv_search;
public static final int rv_song;
public static final int rv_themes_picker;
public static final int save = 2131296810;
public static final int save_non_transition_alpha = 2131296811;
public static final int save_overlay_view = 2131296812;
public static final int sawtooth = 2131296813;
public static final int scale = 2131296814;
public static final int screen = 2131296815;
public static final int scroll = 2131296816;
public static final int scrollIndicatorDown = 2131296817;
public static final int scrollIndicatorUp = 2131296818;
public static final int scrollView = 2131296819;
public static final int scrollable = 2131296820;
public static final int search = 2131296821;
public static final int search_badge = 2131296822;
public static final int search_bar = 2131296823;
public static final int search_button = 2131296824;
public static final int search_close_btn = 2131296825;
public static final int search_edit_frame = 2131296826;
public static final int search_go_btn = 2131296827;
public static final int search_mag_icon = 2131296828;
public static final int search_plate = 2131296829;
public static final int search_src_text = 2131296830;
/**
 * search_toolbar is the one blank final among the search_ names. It is assigned 2131296831 and
 * sits between the constants search_src_text (2131296830) and search_voice_btn (2131296832).
 */
public static final int search_toolbar;
public static final int search_voice_btn = 2131296832;
public static final int secondary;
public static final int seekBar2;
public static final int seekbar = 2131296835;
public static final int seekbar_controller;
public static final int seekbar_value = 2131296837;
public static final int select_dialog_listview = 2131296838;
public static final int selected = 2131296839;
public static final int selection_type = 2131296840;
public static final int send;
public static final int set_as_ringtone = 2131296842;
public static final int setting1 = 2131296843;
public static final int setting3 = 2131296844;
public static final int setting_container = 2131296845;
public static final int setting_toolbar;
public static final int share = 2131296847;
public static final int shortcut = 2131296848;
public static final int showCustom = 2131296849;
public static final int showHome = 2131296850;
public static final int showTitle = 2131296851;
public static final int sin = 2131296852;
public static final int skipCollapsed = 2131296853;
public static final int slide = 2131296854;
public static final int small = 2131296855;
public static final int smallLabel = 2131296856;
public static final int snackbar_action = 2131296857;
public static final int snackbar_text = 2131296858;
public static final int snap = 2131296859;
public static final int snapMargins = 2131296860;
public static final int solid = 2131296861;
/**
 * song_lyrics (2131296862) sorts before songs_refresh (2131296863) because the underscore sorts
 * below s. Both are assigned in the static block.
 */
public static final int song_lyrics;
public static final int songs_refresh;
public static final int sort_by_album = 2131296864;
public static final int sort_by_artist = 2131296865;
public static final int sort_by_descending = 2131296866;
public static final int sort_by_name = 2131296867;
public static final int spacer = 2131296868;
public static final int spherical_gl_surface_view = 2131296869;
public static final int spinner = 2131296870;
public static final int splash;
public static final int spline = 2131296872;
public static final int split_action_bar = 2131296873;
public static final int spread = 2131296874;
public static final int spread_inside = 2131296875;
public static final int square = 2131296876;
public static final int squareFrameLayout = 2131296877;
public static final int src_atop = 2131296878;
public static final int src_in = 2131296879;
public static final int src_over = 2131296880;
public static final int standard = 2131296881;
/**
 * The star_ names sort as words: five, four, one, three, two. Their values 2131296882 to
 * 2131296886 follow that order, so star_one holds 2131296884, not the lowest of the five.
 */
public static final int star_five;
public static final int star_four;
public static final int star_one;
public static final int star_three;
public static final int star_two;
public static final int start = 2131296887;
public static final int startHorizontal = 2131296888;
public static final int startVertical = 2131296889;
public static final int staticLayout = 2131296890;
public static final int staticPostLayout = 2131296891;
public static final int status_bar_latest_event_content = 2131296892;
public static final int stop = 2131296893;
public static final int stretch = 2131296894;
public static final int submenuarrow = 2131296895;
public static final int submit_area = 2131296896;
public static final int success_frame = 2131296897;
public static final int success_tick = 2131296898;
public static final int surface_view = 2131296899;
public static final int switch2 = 2131296900;
public static final int switchWidget = 2131296901;
public static final int switch_pause_headset_disconnect;
public static final int switch_time_sleep;
public static final int tabMode = 2131296904;
/**
 * tabs is assigned 2131296905 in the static block. It falls after tabMode (2131296904) because M
 * is below s, and before tag_accessibility_actions (2131296906) because b is below g.
 */
public static final int tabs;
public static final int tag_accessibility_actions = 2131296906;
public static final int tag_accessibility_clickable_spans = 2131296907;
public static final int tag_accessibility_heading = 2131296908;
public static final int tag_accessibility_pane_title = 2131296909;
public static final int tag_editor = 2131296910;
public static final int tag_screen_reader_focusable = 2131296911;
public static final int tag_transition_group = 2131296912;
public static final int tag_unhandled_key_event_manager = 2131296913;
public static final int tag_unhandled_key_listeners = 2131296914;
public static final int test_checkbox_android_button_tint = 2131296915;
public static final int test_checkbox_app_button_tint = 2131296916;
public static final int test_radiobutton_android_button_tint = 2131296917;
public static final int test_radiobutton_app_button_tint = 2131296918;
public static final int text = 2131296919;
public static final int text2 = 2131296920;
public static final int textEnd = 2131296921;
public static final int textSpacerNoButtons = 2131296922;
public static final int textSpacerNoTitle = 2131296923;
public static final int textStart = 2131296924;
public static final int textTop = 2131296925;
public static final int textView = 2131296926;
/**
 * The textView names follow string order: textView1, then the constant textView10 to textView19
 * where present, then textView2 at 2131296936, textView20, textView21, textView23, textView3,
 * textView4, textView42, textView5 and on to textView9 at 2131296947. Only textView1 to textView5
 * are blank finals; the rest are constant variables.
 */
public static final int textView1;
public static final int textView10 = 2131296928;
public static final int textView11 = 2131296929;
public static final int textView13 = 2131296930;
public static final int textView14 = 2131296931;
public static final int textView16 = 2131296932;
public static final int textView17 = 2131296933;
public static final int textView18 = 2131296934;
public static final int textView19 = 2131296935;
public static final int textView2;
public static final int textView20 = 2131296937;
public static final int textView21 = 2131296938;
public static final int textView23 = 2131296939;
public static final int textView3;
public static final int textView4;
public static final int textView42 = 2131296942;
public static final int textView5;
public static final int textView6 = 2131296944;
public static final int textView7 = 2131296945;
public static final int textView8 = 2131296946;
public static final int textView9 = 2131296947;
/**
 * The text_ names sort after every textView name because the underscore is above uppercase V.
 * text_eq_type is fixed at 2131296949 between the blank finals text_artist_name_dam (2131296948)
 * and text_genres_name (2131296950).
 */
public static final int text_artist_name_dam;
public static final int text_eq_type = 2131296949;
public static final int text_genres_name;
public static final int text_input_end_icon = 2131296951;
public static final int text_input_start_icon = 2131296952;
public static final int text_song_name;
public static final int textinput_counter = 2131296954;
public static final int textinput_error = 2131296955;
public static final int textinput_helper_text = 2131296956;
public static final int textinput_placeholder = 2131296957;
public static final int textinput_prefix_text = 2131296958;
public static final int textinput_suffix_text = 2131296959;
public static final int texture_view = 2131296960;
public static final int themes;
public static final int themes_container_view = 2131296962;
public static final int themes_toolbar;
public static final int thumb;
public static final int thumbCardView = 2131296965;
public static final int thumbPlaceholder = 2131296966;
public static final int time = 2131296967;
public static final int title = 2131296968;
public static final int titleDividerNoCustom = 2131296969;
public static final int title_template = 2131296970;
public static final int title_text = 2131296971;
public static final int toggle = 2131296972;
/**
 * toolbar (2131296973) and toolbar_add_song (2131296974) are both blank finals. The shorter name
 * sorts first, ahead of the constant top at 2131296975, because b is below p.
 */
public static final int toolbar;
public static final int toolbar_add_song;
public static final int top = 2131296975;
public static final int topPanel = 2131296976;
public static final int touch_outside = 2131296977;
public static final int track_number = 2131296978;
public static final int transitionToEnd = 2131296979;
public static final int transitionToStart = 2131296980;
public static final int transition_current_scene = 2131296981;
public static final int transition_layout_save = 2131296982;
public static final int transition_position = 2131296983;
public static final int transition_scene_layoutid_cache = 2131296984;
public static final int transition_transform = 2131296985;
public static final int triangle = 2131296986;
public static final int trim_back;
public static final int trim_done;
public static final int trim_song_toolbar = 2131296989;
/**
 * tvArtist and tvDuration (2131296990 and 2131296991) sort before tv_album_name because uppercase
 * letters are below the underscore. The 25 tv_ names run from tv_album_name at 2131296992 to
 * tv_version at 2131297016, and only tv_text_color (2131297012) among them is fixed at its
 * declaration.
 */
public static final int tvArtist;
public static final int tvDuration;
public static final int tv_album_name;
public static final int tv_artist_name;
public static final int tv_artist_name_art;
public static final int tv_auto_start;
public static final int tv_duration_dam;
public static final int tv_empty;
public static final int tv_folder_name;
public static final int tv_info;
public static final int tv_main_song_artist;
public static final int tv_main_song_name;
public static final int tv_mini_player_song_artist;
public static final int tv_mini_song_name;
public static final int tv_pl_name;
public static final int tv_price;
public static final int tv_remaining_time;
public static final int tv_song_info;
public static final int tv_song_number;
public static final int tv_song_number_album;
public static final int tv_song_number_dam;
public static final int tv_song_time;
public static final int tv_text_color = 2131297012;
public static final int tv_time_end;
public static final int tv_time_start;
public static final int tv_time_trim;
public static final int tv_version;
public static final int unchecked = 2131297017;
public static final int uniform = 2131297018;
public static final int unlabeled = 2131297019;
public static final int up = 2131297020;
/**
 * update_now is a blank final assigned 2131297021. It follows up (2131297020), which is its
 * prefix, and precedes useLogo (2131297022) because p is below s.
 */
public static final int update_now;
public static final int useLogo = 2131297022;
public static final int vertical = 2131297023;
public static final int video_decoder_gl_surface_view = 2131297024;
public static final int view_genres;
public static final int view_offset_helper = 2131297026;
public static final int visible = 2131297027;
public static final int visible_removing_fragment_view_tag = 2131297028;
public static final int warning_frame = 2131297029;
public static final int when_playing = 2131297030;
public static final int wide = 2131297031;
public static final int withText = 2131297032;
public static final int withinBounds = 2131297033;
public static final int wrap = 2131297034;
public static final int wrap_content = 2131297035;
public static final int x = 2131297036;
public static final int y = 2131297037;
/**
 * yesExit is the last blank final in declaration order. Its value, 2131297038, is assigned in the
 * static block and sits between the constant neighbours 2131297037 and 2131297039.
 */
public static final int yesExit;
public static final int z = 2131297039;
public static final int zero_corner_chip = 2131297040;
/**
 * zoom holds the highest value, 2131297041. Counting from 2131296256 at ALT, the span covers 786
 * integers, the same as the 786 declarations, since each declaration takes the next integer. To
 * add a name and keep both the sorted order and the unbroken run, every later field would have to
 * be renumbered. That includes constant variables that other classes have already copied.
 */
public static final int zoom = 2131297041;

static {
    // Runs once, when the class is first initialized, and gives each blank final declared above
    // its single value. The values rise down the block, from 2131296331 here to 2131297038 at
    // yesExit, in the same name order as the declarations. Each fills the integer that its
    // declaration's position leaves open, such as 2131296331 between 2131296330 and 2131296332.
    ad_view_container = 2131296331;
    add_playlist = 2131296334;
    albums_refresh = 2131296337;
    appBarLayout = 2131296344;
    app_bar_layout = 2131296345;
    app_version = 2131296346;
    artists_refresh = 2131296347;
    background_last_played = 2131296356;
    background_pl = 2131296357;
    barBackground = 2131296358;
    barCardView = 2131296359;
    barProgress = 2131296360;
    // bg_blur, bg_enqueue_below_rv and bg_theme fill 2131296365 to 2131296367 in a row. The
    // constant bidirectional then takes 2131296368.
    bg_blur = 2131296365;
    bg_enqueue_below_rv = 2131296366;
    bg_theme = 2131296367;
    bottom_sheet_main_player_control = 2131296373;
    boxView = 2131296375;
    btn_add_songs = 2131296382;
    btn_buy_now = 2131296383;
    checkbox_song = 2131296394;
    circleView = 2131296402;
    close_ad = 2131296408;
    close_enqueue_bottom_sheet = 2131296409;
    collapsedAppBar = 2131296412;
    constraint_mini_player = 2131296419;
    // container (2131296420) and container_album (2131296421) follow constraint_mini_player
    // (2131296419), because at the fourth letter s sorts before t.
    container = 2131296420;
    container_album = 2131296421;
    container_play_shuffle = 2131296424;
    controller3D = 2131296430;
    controllerBass = 2131296431;
    controller_volume = 2131296432;
    cta = 2131296435;
    del_song = 2131296448;
    denied = 2131296452;
    discreteSlider = 2131296464;
    drag_handle = 2131296471;
    drawer_layout = 2131296472;
    edit_album_name = 2131296477;
    edit_artist_name = 2131296478;
    edit_cancle = 2131296479;
    edit_done = 2131296480;
    edit_pl_name = 2131296481;
    edit_song_name = 2131296483;
    // equalizerBlocker (2131296488) and equalizer_back_btn (2131296490) skip 2131296489. That
    // integer belongs to equalizer_action_container, which is fixed at its declaration. Uppercase
    // B puts equalizerBlocker ahead of every equalizer_ name.
    equalizerBlocker = 2131296488;
    equalizer_back_btn = 2131296490;
    equalizer_switch = 2131296492;
    fab_add_song = 2131296522;
    fab_detail = 2131296523;
    fast_scroller = 2131296525;
    folders_refresh = 2131296542;
    fragment_box = 2131296544;
    genres_refresh = 2131296548;
    // grant gets 2131296554, between the constants gradient (2131296553) and graph (2131296555); d
    // is below n, and n is below p.
    grant = 2131296554;
    header = 2131296562;
    ic_more = 2131296570;
    icon = 2131296571;
    image_artist = 2131296590;
    image_bg_color = 2131296591;
    image_pl = 2131296594;
    image_song = 2131296596;
    image_song_atp = 2131296597;
    image_theme = 2131296598;
    img_album = 2131296599;
    img_artist = 2131296600;
    img_choose = 2131296601;
    img_close_layout_pro_version = 2131296602;
    img_close_lyrics = 2131296603;
    img_close_panel = 2131296604;
    img_color_choose = 2131296605;
    img_container_themes = 2131296606;
    img_enqueue = 2131296607;
    img_enqueue_songs = 2131296608;
    img_genres = 2131296610;
    img_genres_icon = 2131296611;
    img_gow_cir = 2131296613;
    img_intro = 2131296614;
    img_main_player_song = 2131296615;
    img_menu = 2131296616;
    img_options = 2131296617;
    img_pl_options = 2131296618;
    img_player_control_song = 2131296620;
    img_search = 2131296621;
    img_sort = 2131296622;
    img_timer = 2131296624;
    img_volume = 2131296625;
    img_wav = 2131296626;
    // itNo and itOK take 2131296631 and 2131296632, between invisible (2131296630) and italic
    // (2131296633). Uppercase N and O sort below lowercase a, and N is below O.
    itNo = 2131296631;
    itOK = 2131296632;
    later = 2131296639;
    lineChart = 2131296645;
    loading_progress = 2131296650;
    lyric_container = 2131296651;
    lyrics = 2131296652;
    lyrics_artist = 2131296653;
    lyrics_song_name = 2131296654;
    mainBg = 2131296655;
    mainVerticalSeekBar1 = 2131296656;
    mainVerticalSeekBar2 = 2131296657;
    mainVerticalSeekBar3 = 2131296658;
    mainVerticalSeekBar4 = 2131296659;
    mainVerticalSeekBar5 = 2131296660;
    main_player_control = 2131296661;
    maxPlaceholder = 2131296684;
    minPlaceholder = 2131296690;
    mini_player_control_container = 2131296693;
    music_bar = 2131296724;
    nativeAd_background = 2131296725;
    nativeAd_box = 2131296726;
    nativeAd_container = 2131296727;
    nav_equalizer = 2131296729;
    nav_pro_version = 2131296730;
    nav_setting = 2131296731;
    nav_sleep_time = 2131296732;
    nav_view = 2131296733;
    noExit = 2131296736;
    pager = 2131296752;
    play_enqueue_song = 2131296764;
    player_control_view_mini = 2131296766;
    player_view_control = 2131296768;
    primary = 2131296771;
    progress_fragment_song = 2131296775;
    progress_song = 2131296777;
    range_seek_bar = 2131296780;
    recycle_album_list = 2131296785;
    recycle_song_list = 2131296786;
    rv_add_to_playlist = 2131296798;
    rv_artist_list = 2131296799;
    rv_choose_color = 2131296800;
    rv_equalizer = 2131296802;
    rv_folder = 2131296803;
    rv_genres = 2131296804;
    rv_main_player_control_songs_enqueue = 2131296805;
    rv_playlist = 2131296806;
    rv_search = 2131296807;
    rv_song = 2131296808;
    rv_themes_picker = 2131296809;
    search_toolbar = 2131296831;
    secondary = 2131296833;
    seekBar2 = 2131296834;
    seekbar_controller = 2131296836;
    send = 2131296841;
    setting_toolbar = 2131296846;
    song_lyrics = 2131296862;
    songs_refresh = 2131296863;
    splash = 2131296871;
    star_five = 2131296882;
    star_four = 2131296883;
    star_one = 2131296884;
    star_three = 2131296885;
    star_two = 2131296886;
    switch_pause_headset_disconnect = 2131296902;
    switch_time_sleep = 2131296903;
    tabs = 2131296905;
    // The five blank textView values, 2131296927, 2131296936, 2131296940, 2131296941 and
    // 2131296943, have gaps between them. The constant textView names declared between them in
    // string order take the integers in those gaps.
    textView1 = 2131296927;
    textView2 = 2131296936;
    textView3 = 2131296940;
    textView4 = 2131296941;
    textView5 = 2131296943;
    text_artist_name_dam = 2131296948;
    text_genres_name = 2131296950;
    text_song_name = 2131296953;
    themes = 2131296961;
    themes_toolbar = 2131296963;
    thumb = 2131296964;
    toolbar = 2131296973;
    toolbar_add_song = 2131296974;
    trim_back = 2131296987;
    trim_done = 2131296988;
    // tvArtist and tvDuration are assigned 2131296990 and 2131296991, just before tv_album_name at
    // 2131296992. This matches their declaration order, where uppercase sorts below the
    // underscore.
    tvArtist = 2131296990;
    tvDuration = 2131296991;
    tv_album_name = 2131296992;
    tv_artist_name = 2131296993;
    tv_artist_name_art = 2131296994;
    tv_auto_start = 2131296995;
    tv_duration_dam = 2131296996;
    tv_empty = 2131296997;
    tv_folder_name = 2131296998;
    tv_info = 2131296999;
    tv_main_song_artist = 2131297000;
    tv_main_song_name = 2131297001;
    tv_mini_player_song_artist = 2131297002;
    tv_mini_song_name = 2131297003;
    tv_pl_name = 2131297004;
    tv_price = 2131297005;
    tv_remaining_time = 2131297006;
    tv_song_info = 2131297007;
    tv_song_number = 2131297008;
    tv_song_number_album = 2131297009;
    tv_song_number_dam = 2131297010;
    tv_song_time = 2131297011;
    // tv_time_end takes 2131297013 and skips 2131297012. That integer is held by tv_text_color,
    // whose value is set at its declaration.
    tv_time_end = 2131297013;
    tv_time_start = 2131297014;
    tv_time_trim = 2131297015;
    tv_version = 2131297016;
    update_now = 2131297021;
    view_genres = 2131297025;
    yesExit = 2131297038;
}
}
