package com.BriteTor.Ta;

/**
 * Resource class.
 *
 */
public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int colorAchromatic0 = 0x7f050002;
        public static final int colorAchromatic1 = 0x7f050003;
        public static final int colorAchromatic2 = 0x7f050004;
        public static final int colorAchromatic3 = 0x7f050005;
        public static final int colorAchromatic4 = 0x7f050006;
        public static final int colorAchromatic5 = 0x7f050007;
        public static final int colorAchromatic6 = 0x7f050008;
        public static final int dark_gray_bar_color = 0x7f050009;
        public static final int font_blue_bar_color = 0x7f05000a;
        public static final int font_gray_bar_color = 0x7f05000b;
        public static final int gray_bar_color = 0x7f05000c;
        public static final int main_bar_color = 0x7f05000d;
        public static final int main_button_color = 0x7f05000e;
        public static final int main_button_pressed_color = 0x7f05000f;
        public static final int spinner_dropdown_selected = 0x7f050015;
    }

    public static final class drawable {
        private drawable() {}

        public static final int btn_bottombar_list_active = 0x7f070001;
        public static final int btn_bottombar_open_active = 0x7f070002;
        public static final int btn_bottombar_open_inactive = 0x7f070003;
        public static final int btn_list_invite = 0x7f070005;
        public static final int ic_launcher = 0x7f070061;
        public static final int launcher = 0x7f07006f;
        public static final int logo = 0x7f070070;
    }

    public static final class id {
        private id() {}

        public static final int LinearLayout1 = 0x7f080000;
        public static final int SET_API_SERVER_INFO_ADDR = 0x7f080004;
        public static final int anonymous_login_room_password = 0x7f08002e;
        public static final int anonymous_login_title = 0x7f08002f;
        public static final int btn_enter_conf_enter = 0x7f08004b;
        public static final int btn_enter_conf_logout = 0x7f08004c;
        public static final int btn_invite_back = 0x7f08004d;
        public static final int btn_invite_enter = 0x7f08004e;
        public static final int btn_invite_invite = 0x7f08004f;
        public static final int btn_invite_logout = 0x7f080050;
        public static final int btn_invite_roomlist = 0x7f080051;
        public static final int btn_open_conf_logout = 0x7f080052;
        public static final int btn_open_conf_roomlist = 0x7f080053;
        public static final int btn_open_conference = 0x7f080054;
        public static final int btn_roomlist_logout = 0x7f080055;
        public static final int btn_roomlist_open_conference = 0x7f080056;
        public static final int btn_roomlist_refresh = 0x7f080057;
        public static final int conferlist_invite = 0x7f08006f;
        public static final int conferlist_start = 0x7f080070;
        public static final int conferlist_title = 0x7f080071;
        public static final int debuglogin_action_doJoin = 0x7f08013b;
        public static final int debuglogin_input_cssAddress = 0x7f08013c;
        public static final int debuglogin_input_cssPort = 0x7f08013d;
        public static final int debuglogin_input_dtsAddress = 0x7f08013e;
        public static final int debuglogin_input_dtsPort = 0x7f08013f;
        public static final int debuglogin_input_sessionID = 0x7f080140;
        public static final int footer = 0x7f08007d;
        public static final int image_roomlist_open_conference = 0x7f080086;
        public static final int image_view = 0x7f080087;
        public static final int layout_enter_conf_pwd = 0x7f08008b;
        public static final int listView_roomlist = 0x7f08009a;
        public static final int login_pass = 0x7f08009b;
        public static final int login_userid = 0x7f08009c;
        public static final int login_version = 0x7f08009d;
        public static final int logn_BtnLogin = 0x7f08009e;
        public static final int scroll_view = 0x7f0800f8;
        public static final int swipe_refresh_wrapper = 0x7f080100;
        public static final int text_enter_conf_pwd = 0x7f08011a;
        public static final int text_enter_conf_userName = 0x7f08011b;
        public static final int text_invite_conference_time = 0x7f08011c;
        public static final int text_invite_title = 0x7f08011d;
        public static final int text_open_conf_pwd = 0x7f08011e;
        public static final int text_open_conf_title = 0x7f08011f;
        public static final int text_roomlist_open_conference = 0x7f080120;
        public static final int title = 0x7f08012e;
        public static final int title_container = 0x7f08012f;
        public static final int webView = 0x7f08013a;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_debug_login = 0x7f0a0037;
        public static final int activity_enter_conference = 0x7f0a0000;
        public static final int activity_invite = 0x7f0a0001;
        public static final int activity_launcher = 0x7f0a0002;
        public static final int activity_login = 0x7f0a0003;
        public static final int activity_open_conference = 0x7f0a0004;
        public static final int activity_portal = 0x7f0a0005;
        public static final int activity_room_list = 0x7f0a0006;
        public static final int room_list_item = 0x7f0a0017;
    }

    public static final class string {
        private string() {}

        public static final int ids_anonymous_close_btn = 0x7f0d0002;
        public static final int ids_anonymous_login_0000 = 0x7f0d0003;
        public static final int ids_anonymous_login_0002 = 0x7f0d0004;
        public static final int ids_anonymous_login_0003_0 = 0x7f0d0005;
        public static final int ids_anonymous_login_0003_1 = 0x7f0d0006;
        public static final int ids_anonymous_login_0003_2 = 0x7f0d0007;
        public static final int ids_anonymous_login_0003_3 = 0x7f0d0008;
        public static final int ids_anonymous_login_0003_4 = 0x7f0d0009;
        public static final int ids_anonymous_login_enter_btn = 0x7f0d000a;
        public static final int ids_anonymous_login_room_password_0 = 0x7f0d000b;
        public static final int ids_anonymous_login_room_password_1 = 0x7f0d000c;
        public static final int ids_anonymous_login_room_password_2 = 0x7f0d000d;
        public static final int ids_anonymous_login_room_password_3 = 0x7f0d000e;
        public static final int ids_anonymous_login_room_password_4 = 0x7f0d000f;
        public static final int ids_anonymous_login_room_password_placeholder_0 = 0x7f0d0010;
        public static final int ids_anonymous_login_room_password_placeholder_1 = 0x7f0d0011;
        public static final int ids_anonymous_login_room_password_placeholder_2 = 0x7f0d0012;
        public static final int ids_anonymous_login_room_password_placeholder_3 = 0x7f0d0013;
        public static final int ids_anonymous_login_room_password_placeholder_4 = 0x7f0d0014;
        public static final int ids_anonymous_login_title_0 = 0x7f0d0015;
        public static final int ids_anonymous_login_title_1 = 0x7f0d0016;
        public static final int ids_anonymous_login_title_2 = 0x7f0d0017;
        public static final int ids_anonymous_login_title_3 = 0x7f0d0018;
        public static final int ids_anonymous_login_title_4 = 0x7f0d0019;
        public static final int ids_anonymous_login_user_name = 0x7f0d001a;
        public static final int ids_anonymous_login_user_name_placeholder = 0x7f0d001b;
        public static final int ids_app_0000 = 0x7f0d001c;
        public static final int ids_app_0100 = 0x7f0d001d;
        public static final int ids_app_0101 = 0x7f0d001e;
        public static final int ids_app_0102 = 0x7f0d001f;
        public static final int ids_app_0103 = 0x7f0d0020;
        public static final int ids_app_0105 = 0x7f0d0022;
        public static final int ids_app_0106 = 0x7f0d0023;
        public static final int ids_app_0107 = 0x7f0d0024;
        public static final int ids_app_0411 = 0x7f0d004b;
        public static final int ids_app_cancel = 0x7f0d006c;
        public static final int ids_app_confirm = 0x7f0d006d;
        public static final int ids_app_error = 0x7f0d006e;
        public static final int ids_app_information = 0x7f0d006f;
        public static final int ids_app_ok = 0x7f0d0070;
        public static final int ids_app_retry = 0x7f0d0071;
        public static final int ids_app_warning = 0x7f0d0072;
        public static final int ids_conference_0000 = 0x7f0d0076;
        public static final int ids_conference_0001_0 = 0x7f0d0077;
        public static final int ids_conference_0001_1 = 0x7f0d0078;
        public static final int ids_conference_0001_2 = 0x7f0d0079;
        public static final int ids_conference_0001_3 = 0x7f0d007a;
        public static final int ids_conference_0001_4 = 0x7f0d007b;
        public static final int ids_conference_0002_0 = 0x7f0d007c;
        public static final int ids_conference_0002_1 = 0x7f0d007d;
        public static final int ids_conference_0002_2 = 0x7f0d007e;
        public static final int ids_conference_0002_3 = 0x7f0d007f;
        public static final int ids_conference_0002_4 = 0x7f0d0080;
        public static final int ids_conference_0003 = 0x7f0d0081;
        public static final int ids_conference_0004 = 0x7f0d0082;
        public static final int ids_conference_0006 = 0x7f0d0083;
        public static final int ids_conference_0008 = 0x7f0d0084;
        public static final int ids_conference_0009 = 0x7f0d0085;
        public static final int ids_conference_0012_0 = 0x7f0d0086;
        public static final int ids_conference_0012_1 = 0x7f0d0087;
        public static final int ids_conference_0012_2 = 0x7f0d0088;
        public static final int ids_conference_0012_3 = 0x7f0d0089;
        public static final int ids_conference_0012_4 = 0x7f0d008a;
        public static final int ids_conference_0016 = 0x7f0d008b;
        public static final int ids_conference_list_tab = 0x7f0d008d;
        public static final int ids_conference_list_title = 0x7f0d008e;
        public static final int ids_conference_open_room_name = 0x7f0d008f;
        public static final int ids_conference_open_room_name_placeholder = 0x7f0d0090;
        public static final int ids_conference_open_room_open_btn = 0x7f0d0091;
        public static final int ids_conference_open_room_password = 0x7f0d0092;
        public static final int ids_conference_open_room_password_placeholder = 0x7f0d0093;
        public static final int ids_conference_open_tab = 0x7f0d0094;
        public static final int ids_conference_open_title = 0x7f0d0095;
        public static final int ids_conference_result_enter_btn = 0x7f0d0096;
        public static final int ids_conference_result_invite_btn = 0x7f0d0097;
        public static final int ids_conference_result_room_name = 0x7f0d0098;
        public static final int ids_conference_result_room_time = 0x7f0d0099;
        public static final int ids_login_0000 = 0x7f0d00b3;
        public static final int ids_login_0001 = 0x7f0d00b4;
        public static final int ids_login_0002 = 0x7f0d00b5;
        public static final int ids_login_0003 = 0x7f0d00b6;
        public static final int ids_login_0004 = 0x7f0d00b7;
        public static final int ids_login_0011 = 0x7f0d00b8;
        public static final int ids_login_login_btn_text = 0x7f0d00b9;
        public static final int ids_login_server_url = 0x7f0d00ba;
        public static final int ids_login_server_url_placeholder = 0x7f0d00bb;
        public static final int ids_login_title = 0x7f0d00bc;
        public static final int ids_login_userid = 0x7f0d00bd;
        public static final int ids_login_userid_placeholder = 0x7f0d00be;
        public static final int ids_login_userpwd = 0x7f0d00bf;
        public static final int ids_login_userpwd_placeholder = 0x7f0d00c0;
    }

    public static final class style {
        private style() {}

        public static final int Animations = 0x7f0e0000;
        public static final int AppBaseTheme = 0x7f0e0009;
        public static final int AppTheme = 0x7f0e000a;
        public static final int waiting_dialog = 0x7f0e0018;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 0x7f060000;
        public static final int activity_vertical_margin = 0x7f060001;
    }

    public static final class menu {
        private menu() {}

        public static final int main = 0x7f0b0000;
    }
}
