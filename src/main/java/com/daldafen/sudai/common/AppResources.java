/*
 * Holds fixed integer constants in nested holder classes named after Android resource kinds: view
 * ids, drawables, layouts, strings, arrays, styles and styleable attributes. Every field is static
 * final and set from a literal, so callers reach each value by name without creating any object.
 * Java treats such int fields as compile-time constants and copies their values into each class
 * that uses them, so a changed number takes effect in a caller only after that caller is
 * recompiled. Nothing here ties a number to a real resource, so a value that differs from the id
 * the build assigns would resolve to whatever resource has that number, or to none.
 */
package com.daldafen.sudai.common;

public final class AppResources {

    /**
     * The xlistview_* ids form one header set and one footer set, and their values do not follow
     * the order of their names, so refer to each by name rather than by arithmetic on another.
     */
    public static final class Id{
        public static final int loading_container = 2131361814;
        public static final int loading_sub = 2131361813;
        public static final int failure_container = 2131361818;
        public static final int failure_sub = 2131361817;
        public static final int top_container = 2131361812;
        public static final int top_sub = 2131361811;
        public static final int content_container = 2131361816;
        public static final int content_sub = 2131361815;
        public static final int xlistview_header_text = 2131362202;
        public static final int dialog_btn_parent = 2131362083;
        public static final int btnSure = 2131361909;
        public static final int dialog_btn_cancel = 2131362093;
        public static final int dialog_btn_ok = 2131362080;
        public static final int dialog_list = 2131362087;
        public static final int dialog_txt_desc = 2131362082;
        public static final int failure_img = 2131362094;
        public static final int failure_msg = 2131362095;
        public static final int id_tv_loadingmsg = 2131362096;
        public static final int indicate_img = 2131362074;
        public static final int item_name = 2131362073;
        public static final int loading_img = 2131362097;
        public static final int loading_msg = 2131362098;
        public static final int ly_wheel = 2131362084;
        public static final int title_left_btn = 2131362089;
        public static final int title_left_img = 2131362088;
        public static final int title_middle = 2131362090;
        public static final int title_right_btn = 2131362091;
        public static final int title_right_img = 2131362092;
        public static final int txtMsg = 2131362229;
        public static final int update_progress = 2131362195;
        public static final int update_progress_text = 2131362196;
        public static final int wheel1 = 2131362085;
        public static final int wheel2 = 2131362086;
        public static final int xlistView = 2131362197;
        public static final int xlistview_footer_content = 2131362198;
        public static final int xlistview_footer_hint_textview = 2131362200;
        public static final int xlistview_footer_progressbar = 2131362199;
        public static final int xlistview_header_arrow = 2131362205;
        public static final int xlistview_header_content = 2131362201;
        public static final int xlistview_header_hint_textview = 2131362203;
        public static final int xlistview_header_progressbar = 2131362206;
        public static final int xlistview_header_time = 2131362204;
    }

    /**
     * Several drawables come in off/on pairs (ic_auth, ic_loan, ic_my) next to matching
     * selector_bottom_tab_* entries, and ic_loading_white_01 to _12 hold twelve numbered images.
     */
    public static final class Drawable{
        public static final int selector_edit_clear_btn = 2130837746;
        public static final int ic_launcher = 2130837583;
        public static final int adver_test = 2130837507;
        public static final int ic_msgcenter_emptymsg = 2130837610;
        public static final int ic_msgcenter_newmsg = 2130837611;
        public static final int selector_msgcenter_emptymsg = 2130837756;
        public static final int selector_msgcenter_newmsgs = 2130837757;
        public static final int pffailed = 2130837712;
        public static final int selector_refresh_url = 2130837758;
        public static final int d = 2130837538;
        public static final int drawable_loading_progress = 2130837540;
        public static final int ic_active_center = 2130837542;
        public static final int ic_auth_off = 2130837543;
        public static final int ic_auth_on = 2130837544;
        public static final int ic_common_top_title_left = 2130837556;
        public static final int ic_edit_clear_default = 2130837558;
        public static final int ic_edit_clear_press = 2130837559;
        public static final int ic_help_center = 2130837562;
        public static final int ic_icon_moren = 2130837563;
        public static final int ic_invite_friends = 2130837580;
        public static final int ic_loading_bg = 2130837584;
        /**
         * The twelve ic_loading_white_* values rise by one from 2130837585 to 2130837596, but each
         * is a separate literal, so a loop that counts up from _01 would break if one value
         * changed, while lookup by name keeps working.
         */
        public static final int ic_loading_white_01 = 2130837585;
        public static final int ic_loading_white_02 = 2130837586;
        public static final int ic_loading_white_03 = 2130837587;
        public static final int ic_loading_white_04 = 2130837588;
        public static final int ic_loading_white_05 = 2130837589;
        public static final int ic_loading_white_06 = 2130837590;
        public static final int ic_loading_white_07 = 2130837591;
        public static final int ic_loading_white_08 = 2130837592;
        public static final int ic_loading_white_09 = 2130837593;
        public static final int ic_loading_white_10 = 2130837594;
        public static final int ic_loading_white_11 = 2130837595;
        public static final int ic_loading_white_12 = 2130837596;
        public static final int ic_loan_history = 2130837597;
        public static final int ic_loan_off = 2130837604;
        public static final int ic_loan_on = 2130837605;
        public static final int ic_menu_camera = 2130837807;
        public static final int ic_menu_gallery = 2130837808;
        public static final int ic_menu_manage = 2130837809;
        public static final int ic_menu_send = 2130837810;
        public static final int ic_menu_share = 2130837811;
        public static final int ic_menu_slideshow = 2130837812;
        public static final int ic_my_off = 2130837612;
        public static final int ic_my_on = 2130837613;
        public static final int ic_refresh_url = 2130837616;
        public static final int ic_setting = 2130837617;
        public static final int selector_back_btn = 2130837731;
        public static final int selector_bottom_coners_btn_click_bg = 2130837732;
        public static final int selector_bottom_tab_auth = 2130837733;
        public static final int selector_bottom_tab_bg = 2130837734;
        public static final int selector_bottom_tab_loan = 2130837735;
        public static final int selector_bottom_tab_my = 2130837736;
        public static final int selector_left_coners_btn_click_bg = 2130837751;
        public static final int selector_right_coners_btn_click_bg = 2130837759;
        public static final int shape_coners_bg_light_white = 2130837770;
        public static final int shape_top_coners_bg_green_gray = 2130837782;
        public static final int update_hint = 2130837803;
        public static final int xlistview_arrow = 2130837806;
    }

    /**
     * The footer layout's value (2130903111) is one below the header's (2130903112), so ordering
     * these layouts by value does not match the order of their names.
     */
    public static final class Layout{
        public static final int activity_base = 2130903041;
        public static final int fragment_base = 2130903072;
        public static final int layout_xlistview = 2130903110;
        public static final int layout_xlistview_header = 2130903112;
        public static final int layout_xlistview_footer = 2130903111;
        public static final int not_open_dialog = 2130903118;
        public static final int layout_common_title = 2130903093;
        public static final int layout_common_txt_btn_dialog = 2130903095;
        public static final int layout_bottom_tab_item = 2130903088;
        public static final int layout_common_list_dialog = 2130903092;
        public static final int layout_common_txt_2btn_dialog = 2130903094;
        public static final int layout_failure_view = 2130903097;
        public static final int layout_loading_dialog = 2130903098;
        public static final int layout_loading_view = 2130903099;
        public static final int layout_update_progress = 2130903108;
        public static final int layout_webview = 2130903109;
    }

    /**
     * The xlistview_* hints are named normal, ready and alldata for the footer and normal, ready
     * and loading for the header, plus a last-time label, and the three bottom_tab_* strings share
     * their suffixes with the tab drawables.
     */
    public static final class Strings{
        public static final int back_exit_tips = 2131427335;
        public static final int xlistview_header_last_time = 2131427471;
        public static final int xlistview_footer_hint_alldata = 2131427465;
        public static final int xlistview_footer_hint_normal = 2131427466;
        public static final int xlistview_footer_hint_ready = 2131427467;
        public static final int xlistview_header_hint_loading = 2131427468;
        public static final int xlistview_header_hint_normal = 2131427469;
        public static final int xlistview_header_hint_ready = 2131427470;
        public static final int bottom_tab_auth = 2131427337;
        public static final int bottom_tab_loan = 2131427338;
        public static final int bottom_tab_my = 2131427339;
    }

    /**
     * If code reads labels and resource ids side by side by position, the two arrays must have
     * matching entry counts in the resource data, because nothing here links them.
     */
    public static final class ArrayRes{
        public static final int bottom_tab_labels = 2131165184;
        public static final int bottom_tab_resids = 2131165185;
    }

    /**
     * Only the style numbers live here; what each style sets is defined in the resource data, so
     * changing a style never needs an edit in this class.
     */
    public static final class Style{
        public static final int custom_dialog = 2131492872;
        public static final int DialogTransparent = 2131492868;
        public static final int AppBaseTheme = 2131492866;
        public static final int progress_dialog = 2131492878;
        public static final int Anim_Right2Left_Activity = 2131492865;
        public static final int layout_full = 2131492873;
        public static final int layout_full_wrap = 2131492874;
        public static final int layout_horizontal = 2131492875;
        public static final int layout_vertical = 2131492876;
        public static final int layout_wrap = 2131492877;
    }

    /**
     * Each int[] holds attribute ids, and each Name_attr int beside it is a position inside that
     * array, not an attribute id; values read through the array are then fetched by these
     * positions.
     */
    public static final class Styleable{
        /**
         * One entry, so CameraSurfaceView_openFrontCamera = 0 is its only valid index.
         */
        public static final int[] CameraSurfaceView = new int[]{2130771983};
        public static final int CameraSurfaceView_openFrontCamera = 0;
        /**
         * The eleven WheelView_* indices are declared out of order but cover 0 through 10 exactly
         * once, matching the eleven entries of the WheelView array; for example
         * WheelView_lineColor = 6 selects the seventh entry, 2130771990.
         */
        public static final int WheelView_maskHight = 8;
        public static final int WheelView_isEnable = 10;
        public static final int WheelView_itemNumber = 5;
        public static final int WheelView_normalTextColor = 0;
        public static final int WheelView_selectedTextColor = 2;
        public static final int WheelView_normalTextSize = 1;
        public static final int WheelView_selectedTextSize = 3;
        public static final int WheelView_unitHight = 4;
        public static final int WheelView_noEmpty = 9;
        public static final int WheelView_lineColor = 6;
        /**
         * Entry order is what the indices point at: inserting, removing or moving an entry shifts
         * every later position, so the indices must change with it; lineHeight = 7 currently names
         * 2130771991.
         */
        public static final int[] WheelView = new int[]{2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990,
                2130771991, 2130771992, 2130771993, 2130771994};
        /**
         * Declared after the array yet still index 7; only the value counts, not where it is
         * declared.
         */
        public static final int WheelView_lineHeight = 7;
    }
}
