package com.baidu.clouda.mobile.mdui;

public final class R {
    public static final class anim {
        public static final int slide_in_from_bottom = 2130968610;
        public static final int slide_in_from_top = 2130968611;
        public static final int slide_out_to_bottom = 2130968612;
        public static final int slide_out_to_top = 2130968613;
        public static final int rotating = 2130968604;
        public static final int reverse_anim = 2130968603;
        public static final int snackbar_bottom_in = 2130968614;
        public static final int snackbar_bottom_out = 2130968615;
        public static final int snackbar_top_in = 2130968616;
        public static final int snackbar_top_out = 2130968617;
    }

    public static final class array {
        public static final int google_colors = 2131623936;
    }

    public static final class attr {
        public static final int colors = 2130772205; //R.styleable.PullRefreshLayout Array集合，表示显示颜色
        public static final int type = 2130772204; // R.styleable.PullRefreshLayout 表示动画样式

        //Pull to refresh view
        public static final int ptrRefreshableViewBackground = 2130772229;
        public static final int ptrHeaderBackground = 2130772230;
        public static final int ptrHeaderTextColor = 2130772231;
        public static final int ptrHeaderSubTextColor = 2130772232;
        public static final int ptrMode = 2130772233;
        public static final int ptrShowIndicator = 2130772234;
        public static final int ptrDrawable = 2130772235;
        public static final int ptrDrawableStart = 2130772236;
        public static final int ptrDrawableEnd = 2130772237;
        public static final int ptrOverScroll = 2130772238;
        public static final int ptrHeaderTextAppearance = 2130772239;
        public static final int ptrSubHeaderTextAppearance = 2130772240;
        public static final int ptrAnimationStyle = 2130772241;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130772242;
        public static final int ptrListViewExtrasEnabled = 2130772243;
        public static final int ptrRotateDrawableWhilePulling = 2130772244;
        public static final int ptrAdapterViewBackground = 2130772245;
        public static final int ptrDrawableTop = 2130772246;
        public static final int ptrDrawableBottom = 2130772247;

        public static final int loadingText = 2130772253;

        public static final int mode = 2130772206;
        public static final int viewAbove = 2130772207;
        public static final int viewBehind = 2130772208;
        public static final int behindOffset = 2130772209;
        public static final int behindWidth = 2130772210;
        public static final int behindScrollScale = 2130772211;
        public static final int touchModeAbove = 2130772212;
        public static final int touchModeBehind = 2130772213;
        public static final int shadowDrawable = 2130772214;
        public static final int shadowWidth = 2130772215;
        public static final int fadeEnabled = 2130772216;
        public static final int fadeDegree = 2130772217;
        public static final int selectorEnabled = 2130772218;
        public static final int selectorDrawable = 2130772219;

        public static final int el_headerLayout = 2130772254;
        public static final int el_contentLayout = 2130772255;
        public static final int el_duration = 2130772256;

        public static final int segment_corner_radius = 2130772257;
        public static final int segment_border_width = 2130772258;
        public static final int tint_color = 2130772259;
        public static final int checked_text_color = 2130772260;
        public static final int morphButtonStyle = 2130772261;

        public static final int sriv_left_top_corner_radius = 2130772220;
        public static final int sriv_right_top_corner_radius = 2130772221;
        public static final int sriv_left_bottom_corner_radius = 2130772222;
        public static final int sriv_right_bottom_corner_radius = 2130772223;
        public static final int sriv_border_width = 2130772224;
        public static final int sriv_border_color = 2130772225;
        public static final int sriv_oval = 2130772226;
        public static final int sriv_outer_border_width = 2130772227;
        public static final int sriv_outer_border_color = 2130772228;

        public static final int themeColor = 2130772248;
        public static final int isOpen = 2130772249;
        public static final int themeDrawable = 2130772250;
        public static final int shape = 2130772252;
        public static final int rimSize = 2130772251;

        public static final int vc_pathData = 2130772265;
        public static final int vc_startDrawable = 2130772266;
        public static final int vc_endDrawable = 2130772267;
        public static final int vc_autoStartAnimation = 2130772268;
        public static final int vc_backgroundTint = 2130772269;
        public static final int vc_backgroundTintMode = 2130772270;
        public static final int vc_foregroundTint = 2130772271;
        public static final int vc_foregroundTintMode = 2130772272;
        public static final int vc_valueType = 2130772288;
        public static final int vc_tintMode = 2130772262;
        public static final int vc_autoMirrored = 2130772263;
        public static final int vc_tint = 2130772264;
        public static final int vc_viewportWidth = 2130772273;
        public static final int vc_viewportHeight = 2130772274;
        public static final int vc_translateX = 2130772275;
        public static final int vc_translateY = 2130772276;
        public static final int vc_strokeWidth = 2130772277;
        public static final int vc_strokeColor = 2130772278;
        public static final int vc_strokeAlpha = 2130772279;
        public static final int vc_fillColor = 2130772280;
        public static final int vc_fillAlpha = 2130772281;
        public static final int vc_trimPathStart = 2130772282;
        public static final int vc_trimPathEnd = 2130772283;
        public static final int vc_trimPathOffset = 2130772284;
        public static final int vc_strokeLineCap = 2130772285;
        public static final int vc_strokeLineJoin = 2130772286;
        public static final int vc_strokeMiterLimit = 2130772287;

        public static final int centered = 2130772289;
        public static final int snap = 2130772296;
        public static final int fillColor = 2130772293;
        public static final int pageColor = 2130772294;
        public static final int radius = 2130772295;
        public static final int strokeColor = 2130772297;
        public static final int strokeWidth = 2130772291;
        public static final int selectedColor = 2130772290;
        public static final int unselectedColor = 2130772292;

        public static final int progress_width = 2130772298;
        public static final int progress_color = 2130772299;
        public static final int shadow_position = 2130772300;

        // RippleView
        public static final int rv_alpha = 2130772154;
        public static final int rv_framerate = 2130772155;
        public static final int rv_rippleDuration = 2130772156;
        public static final int rv_color = 2130772158;
        public static final int rv_zoom = 2130772162;
        public static final int rv_zoomDuration = 2130772157;
        public static final int rv_zoomScale = 2130772163;
        public static final int rv_centered = 2130772159;
        public static final int rv_type = 2130772160;
        public static final int rv_ripplePadding = 2130772161;

        // MaterialMenuView
        public static final int mm_color = 2130772148;
        public static final int mm_scale = 2130772149;
        public static final int mm_transformDuration = 2130772150;
        public static final int mm_pressedDuration = 2130772151;
        public static final int mm_strokeWidth = 2130772152;
        public static final int mm_rtlEnabled = 2130772153;

        // Material Ripple Layout
        public static final int mrl_rippleColor = 2130772164;
        public static final int mrl_rippleDimension = 2130772165;
        public static final int mrl_rippleOverlay = 2130772166;
        public static final int mrl_rippleAlpha = 2130772167;
        public static final int mrl_rippleDuration = 2130772168;
        public static final int mrl_rippleFadeDuration = 2130772169;
        public static final int mrl_rippleHover = 2130772170;
        public static final int mrl_rippleBackground = 2130772171;
        public static final int mrl_rippleDelayClick = 2130772172;
        public static final int mrl_ripplePersistent = 2130772173;
        public static final int mrl_rippleInAdapter = 2130772174;
        public static final int mrl_rippleRoundedCorners = 2130772175;


        public static final int fab_expandDirection = 2130772191;
        public static final int fab_addButtonStrokeVisible = 2130772188;
        public static final int fab_addButtonColorPressed = 2130772184;
        public static final int fab_addButtonColorNormal = 2130772185;
        public static final int fab_addButtonSize = 2130772186;
        public static final int fab_addButtonPlusIconColor = 2130772187;
        public static final int fab_labelStyle = 2130772189;
        public static final int fab_labelsPosition = 2130772190;

        public static final int fab_colorNormal = 2130772178;
        public static final int fab_colorPressed = 2130772176;
        public static final int fab_colorDisabled = 2130772177;
        public static final int fab_stroke_visible = 2130772182;
        public static final int fab_icon = 2130772179;
        public static final int fab_plusIconColor = 2130772183;
        public static final int fab_title = 2130772181;
        public static final int fab_size = 2130772180;

        // PagerSlidingTabStrip
        public static final int pstsIndicatorColor = 2130772192;
        public static final int pstsUnderlineColor = 2130772193;
        public static final int pstsDividerColor = 2130772194;
        public static final int pstsIndicatorHeight = 2130772195;
        public static final int pstsUnderlineHeight = 2130772196;
        public static final int pstsDividerPadding = 2130772197;
        public static final int pstsTabPaddingLeftRight = 2130772198;
        public static final int pstsScrollOffset = 2130772199;
        public static final int pstsTabBackground = 2130772200;
        public static final int pstsShouldExpand = 2130772201;
        public static final int pstsTextAllCaps = 2130772202;
        public static final int pstsIndicatorDirection = 2130772203;

    }

    public static final class bool {
        public static final int default_circle_indicator_centered = 2131361800;
        public static final int default_circle_indicator_snap = 2131361801;
        public static final int sb__is_phone = 2131361798;
        public static final int sb__is_swipeable = 2131361799;
    }

    public static final class color {
        public static final int accent = 2131165253;
        public static final int background_tab_pressed = 2131165238;
        public static final int black = 2131165246;
        public static final int card_background = 2131165259;
        public static final int card_shadow = 2131165260;
        public static final int divider = 2131165252;
        public static final int grey_500 = 2131165243;
        public static final int primary = 2131165247;
        public static final int primaryDark = 2131165248;
        public static final int primaryLight = 2131165249;
        public static final int ptr_blue = 2131165240;
        public static final int ptr_green = 2131165242;
        public static final int ptr_red = 2131165239;
        public static final int ptr_yellow = 2131165241;
        public static final int textPrimary = 2131165250;
        public static final int textSecondary = 2131165251;
        public static final int transparent = 2131165244;
        public static final int triangle = 2131165254;
        public static final int circle = 2131165255;
        public static final int rect = 2131165256;
        public static final int rippelColor = 2131165237;
        public static final int view_bg = 2131165257;
        public static final int white = 2131165245;
        public static final int shadow = 2131165258;
        public static final int lite_blue = 2131165261;
        public static final int window_background = 2131165262;

        public static final int quickmsg_title = 2131165263;
        public static final int quickmsg_content = 2131165264;
        public static final int quickmsg_background = 2131165265;
        public static final int quickmsg_divider = 2131165266;
        public static final int quickmsg_change_user = 2131165267;
        public static final int quickmsg_border_user_potrait = 2131165268;

        public static final int default_ascv_selected_color = 2131165269;
        public static final int default_ascv_unselected_color = 2131165270;

        public static final int radio_button_unselected_color = 2131165272;
        public static final int radio_button_selected_color = 2131165271;
        // CirclePageIndicator
        public static final int default_circle_indicator_fill_color = 2131165279;
        public static final int default_circle_indicator_page_color = 2131165280;
        public static final int default_circle_indicator_stroke_color = 2131165281;
        // DateTimePicker Color
        public static final int date_time_text_color_normal = 2131165273;
        public static final int date_time_text_color_selected = 2131165274;
        // Snackbar
        public static final int sb__background = 2131165275;
        public static final int sb__text_color = 2131165276;
        public static final int sb__action_text_color = 2131165277;
        public static final int sb__action_bg_color = 2131165278;
    }

    public static final class dimen {
        public static final int fab_size_normal = 2131230769;
        public static final int fab_size_mini = 2131230770;
        public static final int fab_icon_size = 2131230771;
        public static final int fab_plus_icon_size = 2131230772;

        public static final int fab_plus_icon_stroke = 2131230773;
        public static final int fab_shadow_offset = 2131230774;
        public static final int fab_shadow_radius = 2131230775; // 背面阴影半径
        public static final int fab_stroke_width = 2131230776;
        public static final int fab_actions_spacing = 2131230777;
        public static final int fab_labels_margin = 2131230778;
        public static final int indicator_right_padding = 2131230779;
        public static final int indicator_corner_radius = 2131230780;
        public static final int indicator_internal_padding = 2131230781;
        public static final int header_footer_left_right_padding = 2131230782;
        public static final int header_footer_top_bottom_padding = 2131230783;
        public static final int radio_button_conner_radius = 2131230784;
        public static final int radio_button_stroke_border = 2131230785;
        public static final int date_time_year_width = 2131230786;
        public static final int date_time_default_width = 2131230787;
        public static final int sb__bg_corner_radius = 2131230788;
        public static final int sb__offset = 2131230789;
        public static final int sb__text_padding_bottom = 2131230790;
        public static final int sb__text_padding_left = 2131230791;
        public static final int sb__text_padding_top = 2131230792;
        public static final int sb__text_padding_right = 2131230793;
        public static final int sb__text_size = 2131230794;
        public static final int sb__min_width = 2131230795;
        public static final int sb__max_width = 2131230796;
        // CirclePageIndicator
        public static final int default_circle_indicator_radius = 2131230766;
        public static final int default_circle_indicator_stroke_width = 2131230767;
        public static final int mm_up_arrow_margin = 2131230768;
    }

    public static final class drawable {
        public static final int date_time_text_selector = 2130837827;
        public static final int default_dialog_bg = 2130837829;
        public static final int default_ptr_release = 2130837832;
        public static final int dialog_button_bg = 2130837840;
        public static final int fab_bg_normal = 2130837845;
        public static final int ic_dialog_time = 2130837875;
        public static final int ic_launcher = 2130837879;
        public static final int loading = 2130837900;
        public static final int loadingview_shadow = 2130837901;
        public static final int material_button = 2130837904;
        public static final int material_card = 2130837905;
        public static final int material_card_nos = 2130837906;
        public static final int material_card_nos_pressed = 2130837907;

        public static final int material_dialog_window = 2130837908;
        public static final int ptr_progress_bar_indeterminate_01 = 2130837960;
        public static final int ptr_progressbar_indeterminate = 2130837961;
        public static final int pull_icon_big = 2130837962;
        public static final int pullup_icon_big = 2130837963;
        public static final int refreshing = 2130837973;
        public static final int sb__btn_bg = 2130837984;
        public static final int sb__bg = 2130837983;
        public static final int background_tab = 2130837567;
        public static final int transparent_background = 2130838135;
        public static final int load_failed = 2130837898;
        public static final int load_succeed = 2130837899;
        public static final int refresh_failed = 2130837971;
        public static final int refresh_succeed = 2130837972;
        public static final int zhida_bottom_loading = 2130838115;
        public static final int zhida_bottom_loading_150 = 2130838116;
        public static final int wheel_bg = 2130838076;
        public static final int wheel_val = 2130838077;
        public static final int fab_bg_mini = 2130837844;
        public static final int indicator_arrow = 2130837884;
        public static final int indicator_bg_bottom = 2130837885;
        public static final int indicator_bg_top = 2130837886;
        public static final int default_ptr_flip = 2130837831;
        public static final int default_ptr_rotate = 2130837833;
        public static final int radio_button_checked = 2130837967;
        public static final int radio_button_unchecked = 2130837968;
        public static final int sb__divider_bg = 2130837985;
        // PtrHeader loading view
        public static final int default_ptr_success = 2130837834;
    }

    public static final class id {
        public static final int buttonContainer = 2131493281;

        public static final int buttonLine = 2131493280;
        public static final int dateDay = 2131493274;
        public static final int dateMonth = 2131493273;
        public static final int dateYear = 2131493272;
        public static final int dialogContainer = 2131493277;
        public static final int none = 2131492900;
        public static final int normal = 2131492896;
        public static final int positiveButton = 2131493282;
        public static final int negativeButton = 2131493283;
        public static final int timeHour = 2131493275;
        public static final int timeMinute = 2131493276;
        public static final int title = 2131492964;
        public static final int title_container = 2131493278;
        public static final int message_container = 2131493279;
        public static final int up = 2131492865;

        public static final int view_expandable_headerlayout = 2131493285;
        public static final int view_expandable_contentLayout = 2131493286;



        // for RippleView
        public static final int rectangle = 2131492916;
        public static final int doubleRipple = 2131492915;

        // for PullToRefresh
        public static final int both = 2131492928;
        public static final int disabled = 2131492929;
        public static final int manualOnly = 2131492930;
        public static final int pullDownFromTop = 2131492931;
        public static final int pullFromEnd = 2131492932;
        public static final int pullFromStart = 2131492933;
        public static final int pullUpFromBottom = 2131492934;

        public static final int rotate = 2131492936;
        public static final int flip = 2131492935;
        public static final int circle = 2131492937;
        public static final int rect = 2131492938;
        public static final int add = 2131492939;
        public static final int multiply = 2131492940;
        public static final int screen = 2131492941;
        public static final int src_atop = 2131492942;
        public static final int src_in = 2131492943;
        public static final int src_over = 2131492944;
        public static final int butt = 2131492945;
        public static final int round = 2131492946;
        public static final int square = 2131492947;
        public static final int miter = 2131492949;
        public static final int bevel = 2131492948;
        public static final int floatType = 2131492950;
        public static final int intType = 2131492951;
        public static final int pathType = 2131492952;

        public static final int circles = 2131492922;
        public static final int material = 2131492923;
        public static final int ring = 2131492924;
        public static final int down = 2131492921;
        public static final int left = 2131492919;
        public static final int right = 2131492920;
        public static final int water_drop = 2131492925;
        public static final int fullscreen = 2131492926;
        public static final int margin = 2131492927;

        public static final int indication = 2131493677;
        // load more view
        public static final int loading_icon = 2131493674;
        public static final int loadstate_iv = 2131493676;
        public static final int loadstate_tv = 2131493675;
        public static final int pullup_icon = 2131493673;
        // Sliding Menu
        public static final int slidable_panel = 2131492878;
        public static final int slidable_content = 2131492879;

        // Snackbar
        public static final int sb__inner = 2131493736;
        public static final int sb__divider = 2131493735;
        public static final int sb__text = 2131493737;
        public static final int sb__action = 2131493738;
        //FAB
        public static final int fab_label = 2131492874;
        public static final int fab_expand_menu_button = 2131492873;
        public static final int mini = 2131492918;
        public static final int selected_view = 2131492875;
        public static final int scrollview = 2131492877;

        public static final int message = 2131493129;
        public static final int promptTV = 2131493678;
        public static final int shapeLoadingView = 2131493679;
        public static final int loadmore_view = 2131493672;
        public static final int head_view = 2131493727;

        public static final int fl_top = 2131493724;
        public static final int pull_to_refresh_image = 2131493722;
        public static final int pull_to_refresh_progress = 2131493723;
        public static final int fl_inner = 2131493721;
        public static final int pull_to_refresh_sub_text = 2131493726;
        public static final int pull_to_refresh_text = 2131493725;

        //PullToRefresh
        public static final int pull_icon = 2131493728;
        public static final int refreshing_icon = 2131493729;
        public static final int pull_to_refresh_framelayout = 2131492876;

        public static final int state_tv = 2131493730;
        public static final int state_iv = 2131493731;

        public static final int simpleRipple = 2131492917;
    }

    public static final class integer {
        public static final int default_circle_indicator_orientation = 2131427329;

    }

    public static final class interpolator {
        public static final int snackbar_accelerate_cubic = 2131034112;
        public static final int snackbar_decelerate_cubic = 2131034113;
    }

    public static final class layout {
        public static final int load_more = 2130903267;

        //new date & time
        public static final int date_time_picker = 2130903154;
        public static final int date_time_text = 2130903155;
        public static final int dialog_normal_layout = 2130903156;
        public static final int load_view = 2130903268;
        public static final int refresh_head = 2130903283;
        public static final int expandable_view_layout = 2130903158;
        public static final int pull_to_refresh_header_horizontal = 2130903281;
        public static final int pull_to_refresh_header_vertical = 2130903282;
        public static final int snackbar_template_layout = 2130903294;
    }

    public static final class string {
        public static final int app_name = 2131558416;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131558423;
        public static final int pull_to_refresh_pull_label = 2131558417;
        public static final int pull_to_refresh_from_bottom_release_label = 2131558424;
        public static final int pull_to_refresh_release_label = 2131558418;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131558425;
        public static final int pull_to_refresh_refreshing_label = 2131558419;
        public static final int pull_to_refresh_loading_label = 2131558420;
        public static final int pull_to_refresh_refresh_completing_label = 2131558421;
        public static final int pull_to_refresh_load_completing_label = 2131558422;
        public static final int pull_to_refresh = 2131558426;

        public static final int loading = 2131558433;
        public static final int load_succeed = 2131558434;
        public static final int load_fail = 2131558435;
        public static final int refresh_succeed = 2131558429;
        public static final int refresh_fail = 2131558430;
        public static final int refreshing = 2131558428;
        public static final int release_to_refresh = 2131558427;
        public static final int release_to_load = 2131558432;
        public static final int pullup_to_load = 2131558431;
        //new date & time
        public static final int date_time_picker_datetime_title = 2131558436;
        public static final int date_time_picker_date_title = 2131558437;
        public static final int date_time_picker_time_title = 2131558438;
        public static final int date_time_picker_cancel = 2131558440;
        public static final int date_time_picker_ok = 2131558439;
        public static final int date_time_year_format = 2131558441;
        public static final int date_time_month_format = 2131558442;
        public static final int date_time_day_format = 2131558443;
        public static final int date_time_hour_format = 2131558444;
        public static final int date_time_minute_format = 2131558445;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296494;
        public static final int AppTheme = 2131296495;
        public static final int Dialog = 2131296496;
        public static final int RadioButton = 2131296498;
        public static final int Snackbar = 2131296500;
        public static final int ptr_progressbar_style = 2131296497;
        public static final int Widget_MorphButton = 2131296499;
        public static final int Snackbar_Text = 2131296501;
        public static final int Snackbar_Text_Action = 2131296502;

    }

    public static final class styleable {

        public static final int[] AddFloatingActionButton = {
                2130772183
        };
        public static final int[] AnimatedVectorDrawableTarget = {
                android.R.attr.name,
                android.R.attr.animation
        };
        public static final int[] AnimatedVectorDrawable = {
                android.R.attr.drawable
        };
        public static final int[] Animator = {
                android.R.attr.interpolator,
                android.R.attr.duration,
                android.R.attr.startOffset,
                android.R.attr.repeatCount,
                android.R.attr.repeatMode,
                android.R.attr.valueFrom,
                android.R.attr.valueTo,
                2130772288
        };
        public static final int[] CirclePageIndicator = {
                android.R.attr.orientation,
                android.R.attr.background,
                2130772289,
                2130772291,
                2130772293,
                2130772294,
                2130772295,
                2130772296,
                2130772297
        };

        public static final int[] ExpandableLayout = {
                2130772254,
                2130772255,
                2130772256
        };

        public static final int[] FloatingActionButton = {
                2130772176,
                2130772177,
                2130772178,
                2130772179,
                2130772180,
                2130772181,
                2130772182
        };

        public static final int[] FloatingActionsMenu = {
                2130772184,
                2130772185,
                2130772186,
                2130772187,
                2130772188,
                2130772189,
                2130772190,
                2130772191
        };

        public static final int[] LoadingView = {
                2130772253
        };

        public static final int[] MaterialRippleLayout = {
                2130772164,
                2130772165,
                2130772166,
                2130772167,
                2130772168,
                2130772169,
                2130772170,
                2130772171,
                2130772172,
                2130772173,
                2130772174,
                2130772175
        };

        public static final int[] MaterialMenuView = {
                2130772148,
                2130772149,
                2130772150,
                2130772151,
                2130772152,
                2130772153
        };

        public static final int[] PagerSlidingTabStrip = {
                2130772192,
                2130772193,
                2130772194,
                2130772195,
                2130772196,
                2130772197,
                2130772198,
                2130772199,
                2130772200,
                2130772201,
                2130772202,
                2130772203
        };

        public static final int[] PropertyAnimator = {
                android.R.attr.propertyName,
                2130772265
        };

        public static final int[] PullRefreshLayout = {
                2130772204,
                2130772205
        };
        public static final int[] PullToRefresh = {
                2130772229,
                2130772230,
                2130772231,
                2130772232,
                2130772233,
                2130772234,
                2130772235,
                2130772236,
                2130772237,
                2130772238,
                2130772239,
                2130772240,
                2130772241,
                2130772242,
                2130772243,
                2130772244,
                2130772245,
                2130772246,
                2130772247
        };

        public static final int[] RippleView = {
                2130772154,
                2130772155,
                2130772156,
                2130772157,
                2130772158,
                2130772159,
                2130772160,
                2130772161,
                2130772162,
                2130772163
        };
        public static final int[] RotateProgress = {
                2130772298,
                2130772299,
                2130772300
        };

        public static final int[] SegmentedGroup = {
                2130772257,
                2130772258,
                2130772259,
                2130772260
        };
        public static final int[] SelectableRoundedImageView = {
                android.R.attr.scaleType,
                2130772220,
                2130772221,
                2130772222,
                2130772223,
                2130772224,
                2130772225,
                2130772226,
                2130772227,
                2130772228
        };
        public static final int[] SlidingMenu = {
                2130772206,
                2130772207,
                2130772208,
                2130772209,
                2130772210,
                2130772211,
                2130772212,
                2130772213,
                2130772214,
                2130772215,
                2130772216,
                2130772217,
                2130772218,
                2130772219
        };
        public static final int[] Theme = {
                16842839,
                2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988,
                2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995,
                2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002,
                2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009,
                2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016,
                2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023,
                2130772024, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030,
                2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037,
                2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044,
                2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050, 2130772051,
                2130772052, 2130772053, 2130772054, 2130772055, 2130772056, 2130772057, 2130772058,
                2130772059, 2130772060, 2130772061, 2130772062, 2130772063,
                2130772261
        };
        public static final int[] VectorDrawableClipPath = {
                android.R.attr.name,
                2130772265
        };
        public static final int[] VectorDrawableGroup = {
                android.R.attr.name,
                android.R.attr.pivotX,
                android.R.attr.pivotY,
                android.R.attr.scaleX,
                android.R.attr.scaleY,
                android.R.attr.rotation,
                2130772275,
                2130772276
        };
        public static final int[] VectorDrawablePath = {
                android.R.attr.name,
                2130772265,
                2130772277,
                2130772278,
                2130772279,
                2130772280,
                2130772281,
                2130772282,
                2130772283,
                2130772284,
                2130772285,
                2130772286,
                2130772287
        };

        public static final int[] VectorDrawable = {
                android.R.attr.name,
                android.R.attr.height,
                android.R.attr.width,
                android.R.attr.alpha,
                2130772262,
                2130772263,
                2130772264,
                2130772273,
                2130772274
        };

        public static final int[] MorphButton = {
                android.R.attr.scaleType,
                2130772266,
                2130772267,
                2130772268,
                2130772269,
                2130772270,
                2130772271,
                2130772272
        };


        public static final int[] slideswitch = {
                R.attr.themeColor,
                R.attr.isOpen,
                R.attr.themeDrawable,
                R.attr.rimSize,
                R.attr.shape
        };
        public static final int Animator_android_interpolator = 0;
        public static final int AnimatedVectorDrawableTarget_android_name = 0;
        public static final int AnimatedVectorDrawableTarget_android_animation = 1;
        public static final int AnimatedVectorDrawable_android_drawable = 0;
        public static final int Animator_android_duration = 1;
        public static final int Animator_android_startOffset = 2;
        public static final int Animator_android_repeatCount = 3;
        public static final int Animator_android_repeatMode = 4;
        public static final int Animator_android_valueFrom = 5;
        public static final int Animator_android_valueTo = 6;
        public static final int Animator_vc_valueType = 7;
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 4;
        public static final int CirclePageIndicator_pageColor = 5;
        public static final int CirclePageIndicator_radius = 6;
        public static final int CirclePageIndicator_snap = 7;
        public static final int CirclePageIndicator_strokeColor = 8;
        public static final int CirclePageIndicator_strokeWidth = 3;

        public static final int ExpandableLayout_el_contentLayout = 1;
        public static final int ExpandableLayout_el_duration = 2;
        public static final int ExpandableLayout_el_headerLayout = 0;

        public static final int FloatingActionButton_fab_colorDisabled = 1;
        public static final int FloatingActionButton_fab_colorNormal = 2;
        public static final int FloatingActionButton_fab_colorPressed = 0;
        public static final int FloatingActionButton_fab_icon = 3;
        public static final int FloatingActionButton_fab_size = 4;
        public static final int FloatingActionButton_fab_stroke_visible = 6;
        public static final int FloatingActionButton_fab_title = 5;

        public static final int FloatingActionsMenu_fab_addButtonColorNormal = 1;
        public static final int FloatingActionsMenu_fab_addButtonColorPressed = 0;
        public static final int FloatingActionsMenu_fab_addButtonPlusIconColor = 3;
        public static final int FloatingActionsMenu_fab_addButtonSize = 2;
        public static final int FloatingActionsMenu_fab_addButtonStrokeVisible = 4;
        public static final int FloatingActionsMenu_fab_expandDirection = 7;
        public static final int FloatingActionsMenu_fab_labelStyle = 5;
        public static final int FloatingActionsMenu_fab_labelsPosition = 6;
        public static final int AddFloatingActionButton_fab_plusIconColor = 0;

        public static final int LoadingView_loadingText = 0;

        public static final int MaterialRippleLayout_mrl_rippleOverlay = 2;
        public static final int MaterialRippleLayout_mrl_rippleColor = 0;
        public static final int MaterialRippleLayout_mrl_rippleDimension = 1;
        public static final int MaterialRippleLayout_mrl_rippleAlpha = 3;
        public static final int MaterialRippleLayout_mrl_rippleDuration = 4;
        public static final int MaterialRippleLayout_mrl_rippleFadeDuration = 5;
        public static final int MaterialRippleLayout_mrl_rippleHover = 6;
        public static final int MaterialRippleLayout_mrl_rippleBackground = 7;
        public static final int MaterialRippleLayout_mrl_rippleDelayClick = 8;
        public static final int MaterialRippleLayout_mrl_ripplePersistent = 9;
        public static final int MaterialRippleLayout_mrl_rippleInAdapter = 10;
        public static final int MaterialRippleLayout_mrl_rippleRoundedCorners = 11;

        public static final int MaterialMenuView_mm_scale = 1;
        public static final int MaterialMenuView_mm_transformDuration = 2;
        public static final int MaterialMenuView_mm_pressedDuration = 3;
        public static final int MaterialMenuView_mm_strokeWidth = 4;
        public static final int MaterialMenuView_mm_rtlEnabled = 5;
        public static final int MaterialMenuView_mm_color = 0;

        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static final int PagerSlidingTabStrip_pstsIndicatorDirection = 11;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;

        public static final int PropertyAnimator_android_propertyName = 0;
        public static final int PropertyAnimator_vc_pathData = 1;

        public static final int PullRefreshLayout_type = 0;
        public static final int PullRefreshLayout_colors = 1;

        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;

        public static final int RippleView_rv_alpha = 0;
        public static final int RippleView_rv_centered = 5;
        public static final int RippleView_rv_color = 4;
        public static final int RippleView_rv_framerate = 1;
        public static final int RippleView_rv_rippleDuration = 2;
        public static final int RippleView_rv_ripplePadding = 7;
        public static final int RippleView_rv_type = 6;
        public static final int RippleView_rv_zoom = 8;
        public static final int RippleView_rv_zoomDuration = 3;
        public static final int RippleView_rv_zoomScale = 9;

        public static final int RotateProgress_progress_width = 0;
        public static final int RotateProgress_progress_color = 1;
        public static final int RotateProgress_shadow_position = 2;

        public static final int SegmentedGroup_segment_corner_radius = 0x00000000;
        public static final int SegmentedGroup_segment_border_width = 0x00000001;
        public static final int SegmentedGroup_tint_color = 0x00000002;
        public static final int SegmentedGroup_checked_text_color = 0x00000003;

        public static final int SelectableRoundedImageView_android_scaleType = 0;
        public static final int SelectableRoundedImageView_sriv_left_bottom_corner_radius = 3;
        public static final int SelectableRoundedImageView_sriv_border_color = 6;
        public static final int SelectableRoundedImageView_sriv_border_width = 5;
        public static final int SelectableRoundedImageView_sriv_left_top_corner_radius = 1;
        public static final int SelectableRoundedImageView_sriv_oval = 7;
        public static final int SelectableRoundedImageView_sriv_outer_border_color = 9;
        public static final int SelectableRoundedImageView_sriv_outer_border_width = 8;
        public static final int SelectableRoundedImageView_sriv_right_bottom_corner_radius = 4;
        public static final int SelectableRoundedImageView_sriv_right_top_corner_radius = 2;

        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;

        public static final int Theme_morphButtonStyle = 83;

        public static final int VectorDrawableClipPath_android_name = 0;
        public static final int VectorDrawableClipPath_vc_pathData = 1;

        public static final int VectorDrawableGroup_android_name = 0;
        public static final int VectorDrawableGroup_android_pivotX = 1;
        public static final int VectorDrawableGroup_android_pivotY = 2;
        public static final int VectorDrawableGroup_android_rotation = 5;
        public static final int VectorDrawableGroup_android_scaleX = 3;
        public static final int VectorDrawableGroup_android_scaleY = 4;
        public static final int VectorDrawableGroup_vc_translateX = 6;
        public static final int VectorDrawableGroup_vc_translateY = 7;

        public static final int VectorDrawablePath_android_name = 0;
        public static final int VectorDrawablePath_vc_pathData = 1;
        public static final int VectorDrawablePath_vc_fillColor = 5;
        public static final int VectorDrawablePath_vc_strokeColor = 3;
        public static final int VectorDrawablePath_vc_strokeWidth = 2;
        public static final int VectorDrawablePath_vc_strokeAlpha = 4;
        public static final int VectorDrawablePath_vc_fillAlpha = 6;
        public static final int VectorDrawablePath_vc_trimPathStart = 7;
        public static final int VectorDrawablePath_vc_trimPathEnd = 8;
        public static final int VectorDrawablePath_vc_trimPathOffset = 9;
        public static final int VectorDrawablePath_vc_strokeLineCap = 10;
        public static final int VectorDrawablePath_vc_strokeLineJoin = 11;
        public static final int VectorDrawablePath_vc_strokeMiterLimit = 12;

        public static final int VectorDrawable_android_name = 0;
        public static final int VectorDrawable_android_height = 1;
        public static final int VectorDrawable_android_width = 2;
        public static final int VectorDrawable_android_alpha = 3;
        public static final int VectorDrawable_vc_tintMode = 4;
        public static final int VectorDrawable_vc_autoMirrored = 5;
        public static final int VectorDrawable_vc_tint = 6;
        public static final int VectorDrawable_vc_viewportWidth = 7;
        public static final int VectorDrawable_vc_viewportHeight = 8;

        public static final int MorphButton_android_scaleType = 0;
        public static final int MorphButton_vc_autoStartAnimation = 3;
        public static final int MorphButton_vc_backgroundTint = 4;
        public static final int MorphButton_vc_backgroundTintMode = 5;
        public static final int MorphButton_vc_endDrawable = 2;
        public static final int MorphButton_vc_foregroundTint = 6;
        public static final int MorphButton_vc_foregroundTintMode = 7;
        public static final int MorphButton_vc_startDrawable = 1;
        // slideswitch
        public static final int slideswitch_isOpen = 1;
        public static final int slideswitch_rimSize = 3;
        public static final int slideswitch_shape = 4;
        public static final int slideswitch_themeColor = 0;
        public static final int slideswitch_themeDrawable = 2;
    }
}
