package com.lorrirex.common;

public final class R {
    public static final class anim {
        public static final int dialog_animation = 2131034130;
    }

    public static final class color {
        public static final int colorAccent = 2131427358;
        public static final int colorPrimary = 2131427359;
        public static final int colorPrimaryDark = 2131427360;
        public static final int ly_widget_notification_gray = 2131427389;
        public static final int ly_widget_pull_down_head_bg = 2131427390;
        public static final int ly_widget_screenshot_background = 2131427391;
        public static final int ly_widget_top_nav_title_blue_bg = 2131427392;
        public static final int ly_widget_white_dialog_normal_color = 2131427393;
        public static final int ly_widget_white_dialog_ok_cancel_text_color = 2131427394;
        public static final int ly_widget_white_dialog_pressed_color = 2131427395;
    }

    public static final class drawable {
        public static final int send_bg = 2130837682;
    }

    public static final class id {
        public static final int dialog_view = 2131558715;
        public static final int et_rename = 2131558677;
        public static final int hsv = 2131558609;
        public static final int icon = 2131558525;
        public static final int img = 2131558716;
        public static final int iv_camera_take_photo = 2131558664;
        public static final int iv_photo = 2131558567;
        public static final int iv_photo_preview = 2131558676;
        public static final int iv_title_change_camera = 2131558662;
        public static final int iv_title_flash_led = 2131558661;
        public static final int iv_water = 2131558610;
        public static final int layout = 2131558608;
        public static final int line1 = 2131558428;
        public static final int line3 = 2131558429;
        public static final int ll_bottom = 2131558663;
        public static final int ll_title = 2131558660;
        public static final int rl_waterlayout = 2131558607;
        public static final int sfv_camera = 2131558659;
        public static final int task_name = 2131558678;
        public static final int task_progress = 2131558679;
        public static final int text = 2131558440;
        public static final int time = 2131558686;
        public static final int tipTextView = 2131558717;
        public static final int title = 2131558442;
        public static final int tv_left = 2131558745;
        public static final int tv_middle = 2131558746;
        public static final int tv_right = 2131558747;
    }

    public static final class layout {
        public static final int activity_camera2 = 2130968603;
        public static final int activity_photo_show = 2130968616;
        public static final int common_camera = 2130968635;
        public static final int layout_photo_rename = 2130968647;
        public static final int list_view_item = 2130968650;
        public static final int ly_widget_notification = 2130968653;
        public static final int progress_dialog = 2130968672;
        public static final int title = 2130968685;
    }

    public static final class mipmap {
        public static final int app_icon = 2130903040;
        public static final int camera_turn = 2130903041;
        public static final int led_off = 2130903045;
        public static final int led_on = 2130903046;
        public static final int loading = 2130903047;
        public static final int take_photo = 2130903049;
        public static final int test = 2130903050;
        public static final int test_file = 2130903051;
        public static final int test_folder = 2130903052;
    }

    public static final class raw {
        public static final int ly_common_msg = 2131165184;
    }

    public static final class string {
        public static final int app_name = 2131230883;
        public static final int ly_common_hour_minute_second_text = 2131230931;
        public static final int ly_common_minute_second_text = 2131230932;
        public static final int ly_common_second_text = 2131230933;
        public static final int ly_widget_app_cancel = 2131230934;
        public static final int ly_widget_app_exit_msg = 2131230935;
        public static final int ly_widget_app_exit_title = 2131230936;
        public static final int ly_widget_app_ok = 2131230937;
        public static final int ly_widget_file_cancel_btn_tv = 2131230938;
        public static final int ly_widget_file_prev_btn_tv = 2131230939;
        public static final int ly_widget_file_root_btn_tv = 2131230940;
        public static final int ly_widget_pullrefresh_click_to_load_more = 2131230941;
        public static final int ly_widget_pullrefresh_last_updated = 2131230942;
        public static final int ly_widget_pullrefresh_loading_more = 2131230943;
        public static final int ly_widget_pullrefresh_pull_to_refresh = 2131230944;
        public static final int ly_widget_pullrefresh_recently_updated = 2131230945;
        public static final int ly_widget_pullrefresh_refreshing = 2131230946;
        public static final int ly_widget_pullrefresh_release_refresh = 2131230947;
        public static final int ly_widget_screenshot_all_area = 2131230948;
        public static final int ly_widget_screenshot_cancel = 2131230949;
        public static final int ly_widget_screenshot_draw_area = 2131230950;
        public static final int ly_widget_screenshot_forbid = 2131230951;
        public static final int ly_widget_screenshot_ok = 2131230952;
        public static final int ly_widget_screenshot_save_msg = 2131230953;
        public static final int ly_widget_screenshot_save_picture_failed_no_sdcard = 2131230954;
        public static final int ly_widget_select_image_preview = 2131230955;
        public static final int ly_widget_select_image_send = 2131230956;
        public static final int ly_widget_select_image_title = 2131230957;
        public static final int rename = 2131230985;
    }

    public static final class style {
        public static final int loading_dialog = 2131362178;
    }
}
