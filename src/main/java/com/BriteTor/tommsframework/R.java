package com.BriteTor.tommsframework;

public final class R {
    public static final class anim {
        public static final int grow_from_bottom = 2130771968;
        public static final int grow_from_bottomleft_to_topright = 2130771969;
        public static final int grow_from_bottomright_to_topleft = 2130771970;
        public static final int grow_from_top = 2130771971;
        public static final int grow_from_topleft_to_bottomright = 2130771972;
        public static final int grow_from_topright_to_bottomleft = 2130771973;
        public static final int rail = 2130771974;
        public static final int scale_down = 2130771975;
        public static final int scale_up = 2130771976;
        public static final int shrink_from_bottom = 2130771977;
        public static final int shrink_from_bottomleft_to_topright = 2130771978;
        public static final int shrink_from_bottomright_to_topleft = 2130771979;
        public static final int shrink_from_top = 2130771980;
        public static final int shrink_from_topleft_to_bottomright = 2130771981;
        public static final int shrink_from_topright_to_bottomleft = 2130771982;
        public static final int translate_from_bottom_to_top_in = 2130771983;
        public static final int translate_from_bottom_to_top_out = 2130771984;
        public static final int translate_from_top_to_bottom_in = 2130771985;
        public static final int translate_from_top_to_bottom_out = 2130771986;
        public static final int translate_left_right_in = 2130771987;
        public static final int translate_left_right_out = 2130771988;
        public static final int translate_right_left_in = 2130771989;
        public static final int translate_right_left_out = 2130771990;
        public static final int translate_y_in = 2130771991;
        public static final int translate_y_out = 2130771992;

        private anim() {
        }
    }

    public static final class array {
        public static final int array_camera_resolution = 2130837504;
        public static final int array_max_video_number_doc_layout0 = 2130837505;
        public static final int array_max_video_number_doc_layout1 = 2130837506;
        public static final int array_max_video_number_doc_layout2 = 2130837507;
        public static final int array_max_video_number_doc_layout4 = 2130837508;
        public static final int array_max_video_number_video_layout0 = 2130837509;
        public static final int array_max_video_number_video_layout0_largeScale = 2130837510;
        public static final int array_max_video_number_video_layout1 = 2130837511;
        public static final int array_max_video_number_video_layout1_largeScale = 2130837512;
        public static final int array_max_video_number_video_layout2 = 2130837513;
        public static final int array_max_video_number_video_layout2_largeScale = 2130837514;
        public static final int array_max_video_number_video_layout4 = 2130837515;
        public static final int array_max_video_number_video_layout4_largeScale = 2130837516;

        private array() {
        }
    }

    public static final class bool {
        public static final int use_opus = 2130968576;

        private bool() {
        }
    }

    public static final class color {
        public static final int colorAchromatic0 = 2131034114;
        public static final int colorAchromatic1 = 2131034115;
        public static final int colorAchromatic2 = 2131034116;
        public static final int colorAchromatic3 = 2131034117;
        public static final int colorAchromatic4 = 2131034118;
        public static final int colorAchromatic5 = 2131034119;
        public static final int colorAchromatic6 = 2131034120;
        public static final int dark_gray_bar_color = 2131034121;
        public static final int font_blue_bar_color = 2131034122;
        public static final int font_gray_bar_color = 2131034123;
        public static final int gray_bar_color = 2131034124;
        public static final int main_bar_color = 2131034125;
        public static final int main_button_color = 2131034126;
        public static final int main_button_pressed_color = 2131034127;
        public static final int spinner_dropdown_selected = 2131034133;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int background_notification = 2131165184;
        public static final int btn_custom = 2131165188;
        public static final int btn_main_mic_default = 2131165190;
        public static final int btn_main_mic_mute_default = 2131165191;
        public static final int btn_main_mic_mute_pressed = 2131165192;
        public static final int btn_main_mic_pressed = 2131165193;
        public static final int btn_main_spk_default = 2131165194;
        public static final int btn_main_spk_mute_default = 2131165195;
        public static final int btn_main_spk_mute_pressed = 2131165196;
        public static final int btn_main_spk_pressed = 2131165197;
        public static final int btn_main_titlebar_cam_off_normal = 2131165198;
        public static final int btn_main_titlebar_cam_off_pressed = 2131165199;
        public static final int btn_main_titlebar_cam_on_normal = 2131165200;
        public static final int btn_main_titlebar_cam_on_pressed = 2131165201;
        public static final int btn_main_titlebar_menu_default = 2131165202;
        public static final int btn_main_toolbar_cam_off_default = 2131165203;
        public static final int btn_main_toolbar_cam_off_over = 2131165204;
        public static final int btn_main_toolbar_cam_on_default = 2131165205;
        public static final int btn_main_toolbar_cam_on_over = 2131165206;
        public static final int btn_main_toolbar_chat_default = 2131165207;
        public static final int btn_main_toolbar_chat_over = 2131165208;
        public static final int btn_main_toolbar_close = 2131165209;
        public static final int btn_main_toolbar_hide_default = 2131165210;
        public static final int btn_main_toolbar_hide_over = 2131165211;
        public static final int btn_main_toolbar_menu_default = 2131165212;
        public static final int btn_main_toolbar_menu_over = 2131165213;
        public static final int btn_main_toolbar_mic_mute_default = 2131165214;
        public static final int btn_main_toolbar_mic_mute_over = 2131165215;
        public static final int btn_main_toolbar_mic_normal_default = 2131165216;
        public static final int btn_main_toolbar_mic_normal_over = 2131165217;
        public static final int btn_main_toolbar_setting_default = 2131165218;
        public static final int btn_main_toolbar_setting_over = 2131165219;
        public static final int btn_main_toolbar_show = 2131165220;
        public static final int btn_main_toolbar_show_default = 2131165221;
        public static final int btn_main_toolbar_show_over = 2131165222;
        public static final int btn_main_toolbar_spk_mute_default = 2131165223;
        public static final int btn_main_toolbar_spk_mute_over = 2131165224;
        public static final int btn_main_toolbar_spk_normal_default = 2131165225;
        public static final int btn_main_toolbar_spk_normal_over = 2131165226;
        public static final int btn_main_toolbar_video_off_default = 2131165227;
        public static final int btn_main_toolbar_video_off_over = 2131165228;
        public static final int btn_main_toolbar_video_on_default = 2131165229;
        public static final int btn_main_toolbar_video_on_over = 2131165230;
        public static final int btn_menu_into = 2131165231;
        public static final int btn_menu_none = 2131165232;
        public static final int btn_title_bar_cam_off = 2131165233;
        public static final int btn_title_bar_cam_on = 2131165234;
        public static final int btn_title_bar_camera_mute = 2131165235;
        public static final int btn_title_bar_camera_normal = 2131165236;
        public static final int btn_title_bar_chat = 2131165237;
        public static final int btn_title_bar_close = 2131165238;
        public static final int btn_title_bar_menu = 2131165239;
        public static final int btn_title_bar_mic_mute = 2131165240;
        public static final int btn_title_bar_mic_normal = 2131165241;
        public static final int btn_title_bar_setting = 2131165242;
        public static final int btn_title_bar_show = 2131165243;
        public static final int btn_title_bar_spk_mute = 2131165244;
        public static final int btn_title_bar_spk_normal = 2131165245;
        public static final int btn_titlebar_volume_mic = 2131165246;
        public static final int btn_titlebar_volume_mic_mute = 2131165247;
        public static final int btn_titlebar_volume_spk = 2131165248;
        public static final int btn_titlebar_volume_spk_mute = 2131165249;
        public static final int btn_topbar_back = 2131165250;
        public static final int btn_topbar_logout = 2131165251;
        public static final int btn_topbar_refresh = 2131165252;
        public static final int doc_background = 2131165253;
        public static final int doclist_add = 2131165254;
        public static final int doclist_close = 2131165255;
        public static final int doclist_pop_del = 2131165256;
        public static final int doclist_pop_open = 2131165257;
        public static final int doclist_pop_preview = 2131165258;
        public static final int doclist_web = 2131165259;
        public static final int doclist_whboard = 2131165260;
        public static final int draw_hand = 2131165261;
        public static final int ic_doc_move = 2131165262;
        public static final int ic_draw_menu_color_green = 2131165263;
        public static final int ic_draw_menu_color_orange = 2131165264;
        public static final int ic_draw_menu_color_purple = 2131165265;
        public static final int ic_draw_menu_color_red = 2131165266;
        public static final int ic_draw_menu_hand = 2131165267;
        public static final int ic_draw_menu_hand_green = 2131165268;
        public static final int ic_draw_menu_hand_orange = 2131165269;
        public static final int ic_draw_menu_hand_purple = 2131165270;
        public static final int ic_draw_menu_hand_red = 2131165271;
        public static final int ic_draw_menu_pen = 2131165272;
        public static final int ic_draw_menu_pen_green = 2131165273;
        public static final int ic_draw_menu_pen_orange = 2131165274;
        public static final int ic_draw_menu_pen_purple = 2131165275;
        public static final int ic_draw_menu_pen_red = 2131165276;
        public static final int ic_draw_menu_thick_1 = 2131165277;
        public static final int ic_draw_menu_thick_3 = 2131165278;
        public static final int ic_draw_menu_thick_5 = 2131165279;
        public static final int ic_draw_menu_thick_9 = 2131165280;
        public static final int ic_list_close = 2131165282;
        public static final int ic_list_content = 2131165283;
        public static final int ic_list_user = 2131165284;
        public static final int ic_live_navigation_next = 2131165285;
        public static final int ic_live_navigation_next_disable = 2131165286;
        public static final int ic_live_navigation_previous = 2131165287;
        public static final int ic_live_navigation_previous_disable = 2131165288;
        public static final int ic_live_navigation_refresh = 2131165289;
        public static final int ic_live_navigation_refresh_disable = 2131165290;
        public static final int ic_menu_back = 2131165291;
        public static final int ic_stat_record_voice_over = 2131165292;
        public static final int icon_mic_mute = 2131165293;
        public static final int keyboard_return = 2131165294;
        public static final int logo = 2131165296;
        public static final int logo_audio_only = 2131165297;
        public static final int logo_no_video = 2131165298;
        public static final int main_dropdown_meng_bg = 2131165299;
        public static final int main_dropdown_meng_split = 2131165300;
        public static final int menu_guide_bg = 2131165301;
        public static final int menu_guide_btn_close = 2131165302;
        public static final int menu_guide_btn_donot_show_again = 2131165303;
        public static final int menu_guide_text01 = 2131165304;
        public static final int menu_guide_text02 = 2131165305;
        public static final int menu_guide_text03 = 2131165306;
        public static final int poll_bg_pattern = 2131165319;
        public static final int poll_item_btn_click = 2131165320;
        public static final int poll_item_btn_normal = 2131165321;
        public static final int poll_item_check_btn_click = 2131165322;
        public static final int poll_item_check_btn_normal = 2131165323;
        public static final int polling_content_view_item_select_on_off = 2131165324;
        public static final int quickaction_arrow_down = 2131165325;
        public static final int quickaction_arrow_up = 2131165326;
        public static final int quickaction_bottom_frame = 2131165327;
        public static final int quickaction_slider_background = 2131165328;
        public static final int quickaction_slider_btn = 2131165329;
        public static final int quickaction_slider_btn_normal = 2131165330;
        public static final int quickaction_slider_btn_on = 2131165331;
        public static final int quickaction_slider_btn_pressed = 2131165332;
        public static final int quickaction_slider_btn_selected = 2131165333;
        public static final int quickaction_slider_grip_left = 2131165334;
        public static final int quickaction_slider_grip_right = 2131165335;
        public static final int quickaction_top_frame = 2131165336;
        public static final int quickcontact_drop_shadow = 2131165337;
        public static final int ripple_button_background = 2131165338;
        public static final int seek_thumb = 2131165339;
        public static final int seekbar_background = 2131165340;
        public static final int seekbar_primary_progress = 2131165341;
        public static final int seekbar_progress = 2131165342;
        public static final int seekbar_progress_bg = 2131165343;
        public static final int seekbar_thumb_normal = 2131165344;
        public static final int seekbar_thumb_pressed = 2131165345;
        public static final int selector_share_navigation_back = 2131165346;
        public static final int selector_share_navigation_forward = 2131165347;
        public static final int selector_share_navigation_refresh = 2131165348;
        public static final int sm_novideo = 2131165349;
        public static final int spinner_dropdown_color = 2131165350;
        public static final int user_video_move = 2131165351;
        public static final int user_video_on = 2131165352;
        public static final int userlist_item1_external = 2131165353;
        public static final int userlist_item1_host = 2131165354;
        public static final int userlist_item1_mobile = 2131165355;
        public static final int userlist_item1_none = 2131165356;
        public static final int userlist_item1_present = 2131165357;
        public static final int userlist_item1_user = 2131165358;
        public static final int userlist_item3_disable = 2131165359;
        public static final int userlist_item3_normal = 2131165360;
        public static final int userlist_item4_mute = 2131165361;
        public static final int userlist_item4_none = 2131165362;
        public static final int userlist_item4_normal = 2131165363;
        public static final int userlist_pop_control = 2131165364;
        public static final int userlist_pop_draw = 2131165365;
        public static final int userlist_pop_off = 2131165366;
        public static final int userlist_pop_play = 2131165367;
        public static final int userlist_pop_share = 2131165368;
        public static final int userlist_pop_stop = 2131165369;

        private drawable() {
        }
    }

    public static final class id {
        public static final int LinearLayout1 = 2131230720;
        public static final int MainCamPreview = 2131230721;
        public static final int MainContent = 2131230722;
        public static final int PsySegView = 2131230723;
        public static final int VideoView = 2131230725;
        public static final int arrow_down = 2131230768;
        public static final int arrow_up = 2131230769;
        public static final int bottom_group_toolbar = 2131230773;
        public static final int btnCallPermissionAccept = 2131230774;
        public static final int btnCallPermissionClose = 2131230775;
        public static final int btnCallPermissionDeleteAll = 2131230776;
        public static final int btnDocListClose = 2131230777;
        public static final int btnGuideClose = 2131230778;
        public static final int btnGuideDoNotShowAgain = 2131230779;
        public static final int btnUserListClose = 2131230780;
        public static final int btn_chat_close = 2131230781;
        public static final int btn_chat_return = 2131230782;
        public static final int btn_draw_menu_color_green = 2131230783;
        public static final int btn_draw_menu_color_orange = 2131230784;
        public static final int btn_draw_menu_color_purple = 2131230785;
        public static final int btn_draw_menu_color_red = 2131230786;
        public static final int btn_draw_menu_delete_all = 2131230787;
        public static final int btn_draw_menu_finish = 2131230788;
        public static final int btn_draw_menu_hand = 2131230789;
        public static final int btn_draw_menu_pen = 2131230790;
        public static final int btn_draw_menu_thick_1 = 2131230791;
        public static final int btn_draw_menu_thick_3 = 2131230792;
        public static final int btn_draw_menu_thick_5 = 2131230793;
        public static final int btn_draw_menu_thick_9 = 2131230794;
        public static final int btn_setting_close = 2131230808;
        public static final int btn_setting_into_max_video_number = 2131230809;
        public static final int btn_setting_max_video_number_back = 2131230810;
        public static final int btn_setting_max_video_number_close = 2131230811;
        public static final int btn_toolbar_breakout_message = 2131230812;
        public static final int btn_toolbar_cam_on_off = 2131230813;
        public static final int btn_toolbar_chat = 2131230814;
        public static final int btn_toolbar_close = 2131230815;
        public static final int btn_toolbar_logout = 2131230816;
        public static final int btn_toolbar_menu = 2131230817;
        public static final int btn_toolbar_mic_volume = 2131230818;
        public static final int btn_toolbar_setting = 2131230819;
        public static final int btn_toolbar_show = 2131230820;
        public static final int btn_toolbar_speaker_volume = 2131230821;
        public static final int btn_toolbar_video_on_off = 2131230822;
        public static final int btn_toolbar_volume_mute = 2131230823;
        public static final int content_view_layer = 2131230834;
        public static final int draw_menu_buttons = 2131230836;
        public static final int draw_menu_colors = 2131230837;
        public static final int draw_menu_thicks = 2131230838;
        public static final int edit_chat_input = 2131230839;
        public static final int guide_menu_bar = 2131230847;
        public static final int ic_right_menu_doc_list = 2131230848;
        public static final int ic_right_menu_setting = 2131230849;
        public static final int ic_right_menu_setting_max_video_number = 2131230850;
        public static final int ic_right_menu_user_list = 2131230851;
        public static final int iv_icon = 2131230858;
        public static final int layout_setting_background_subtraction = 2131230860;
        public static final int layout_setting_change_camera = 2131230861;
        public static final int layout_setting_change_mirror_mode = 2131230862;
        public static final int layout_setting_display_participant_name = 2131230863;
        public static final int layout_setting_etest_open = 2131230864;
        public static final int layout_setting_etest_start = 2131230865;
        public static final int layout_setting_guide = 2131230866;
        public static final int layout_setting_max_video_number_doc = 2131230867;
        public static final int layout_setting_speaking_indicator = 2131230868;
        public static final int layout_setting_vr = 2131230869;
        public static final int linearLayout2 = 2131230873;
        public static final int lstCallPermission = 2131230879;
        public static final int main_breakout_message = 2131230880;
        public static final int main_chat = 2131230881;
        public static final int main_chat_emptyBottom = 2131230882;
        public static final int main_chat_emptyTop = 2131230883;
        public static final int main_chat_item_text = 2131230884;
        public static final int main_chat_layout = 2131230885;
        public static final int main_chat_mainframe = 2131230886;
        public static final int main_chat_title_text = 2131230887;
        public static final int main_content = 2131230888;
        public static final int main_doc_list_item_title = 2131230889;
        public static final int main_doclist = 2131230890;
        public static final int main_doclist_add = 2131230891;
        public static final int main_doclist_change_to_user = 2131230892;
        public static final int main_doclist_close = 2131230893;
        public static final int main_doclist_web = 2131230894;
        public static final int main_doclist_whboard = 2131230895;
        public static final int main_layout = 2131230896;
        public static final int main_setting_text_mirror = 2131230897;
        public static final int main_share_navigation_back = 2131230898;
        public static final int main_share_navigation_forward = 2131230899;
        public static final int main_share_navigation_layout = 2131230900;
        public static final int main_share_navigation_refresh = 2131230901;
        public static final int main_share_webView_layout = 2131230902;
        public static final int main_toolbar_layout = 2131230903;
        public static final int main_usb_camera_camera = 2131230904;
        public static final int main_usb_camera_spinner = 2131230905;
        public static final int main_user_list_item_mic = 2131230906;
        public static final int main_user_list_item_name = 2131230907;
        public static final int main_user_list_item_permition = 2131230908;
        public static final int main_user_list_item_video = 2131230909;
        public static final int main_user_video = 2131230910;
        public static final int main_userlist = 2131230911;
        public static final int main_userlist_btn_moderator = 2131230912;
        public static final int main_userlist_btn_share = 2131230913;
        public static final int main_userlist_change_to_doc = 2131230914;
        public static final int main_userlist_title = 2131230915;
        public static final int main_userlist_title_space = 2131230916;
        public static final int main_userlist_tv_moderator = 2131230917;
        public static final int main_userlist_tv_share = 2131230918;
        public static final int menu_doc_layout = 2131230920;
        public static final int menu_guide_layout = 2131230921;
        public static final int menu_setting_layout = 2131230922;
        public static final int menu_setting_max_video_number_layout = 2131230923;
        public static final int menu_user_layout = 2131230924;
        public static final int name_text = 2131230925;
        public static final int polling_content_view_detail_btn = 2131230931;
        public static final int polling_content_view_end_btn = 2131230932;
        public static final int polling_content_view_item_label = 2131230933;
        public static final int polling_content_view_item_list = 2131230934;
        public static final int polling_content_view_item_result = 2131230935;
        public static final int polling_content_view_item_select = 2131230936;
        public static final int polling_content_view_response_btn = 2131230937;
        public static final int polling_content_view_retry_btn = 2131230938;
        public static final int polling_content_view_title = 2131230939;
        public static final int polling_detail_view_close_btn = 2131230940;
        public static final int polling_detail_view_item_1 = 2131230941;
        public static final int polling_detail_view_item_2 = 2131230942;
        public static final int polling_detail_view_item_3 = 2131230943;
        public static final int polling_detail_view_item_4 = 2131230944;
        public static final int polling_detail_view_item_5 = 2131230945;
        public static final int polling_detail_view_item_6 = 2131230946;
        public static final int polling_detail_view_item_7 = 2131230947;
        public static final int polling_detail_view_item_div_1 = 2131230948;
        public static final int polling_detail_view_item_div_2 = 2131230949;
        public static final int polling_detail_view_item_div_3 = 2131230950;
        public static final int polling_detail_view_item_div_4 = 2131230951;
        public static final int polling_detail_view_item_div_5 = 2131230952;
        public static final int polling_detail_view_item_div_6 = 2131230953;
        public static final int polling_detail_view_item_div_7 = 2131230954;
        public static final int polling_detail_view_item_sec = 2131230955;
        public static final int polling_detail_view_list = 2131230956;
        public static final int polling_detail_view_refresh_btn = 2131230957;
        public static final int polling_detail_view_user_name = 2131230958;
        public static final int right_menu_doc_list_layout = 2131230961;
        public static final int right_menu_setting_layout = 2131230962;
        public static final int right_menu_setting_max_video_number_layout = 2131230963;
        public static final int right_menu_user_list_layout = 2131230964;
        public static final int root_main_layout = 2131230966;
        public static final int scroll = 2131230967;
        public static final int seekbar_setting_resolution = 2131230969;
        public static final int seekbar_toolbar_volume = 2131230970;
        public static final int spinner_setting_max_video_number_doc = 2131230971;
        public static final int spinner_setting_max_video_number_video = 2131230972;
        public static final int spinner_setting_panel_mixing_video_camera_resolution = 2131230973;
        public static final int switch_setting_audio_only = 2131230977;
        public static final int switch_setting_background_subtraction = 2131230978;
        public static final int switch_setting_change_camera = 2131230979;
        public static final int switch_setting_change_mirror_mode = 2131230980;
        public static final int switch_setting_display_participant_name = 2131230981;
        public static final int switch_setting_guide = 2131230982;
        public static final int switch_setting_mic_mute_all = 2131230983;
        public static final int switch_setting_speaking_indicator = 2131230984;
        public static final int switch_setting_vas = 2131230985;
        public static final int switch_setting_vr = 2131230986;
        public static final int text_setting_audio_only = 2131231009;
        public static final int text_setting_background_subtraction = 2131231010;
        public static final int text_setting_etest_start = 2131231011;
        public static final int text_setting_into_max_video_number = 2131231012;
        public static final int text_setting_mic_mute_all = 2131231013;
        public static final int text_setting_resolution = 2131231014;
        public static final int text_setting_test_open = 2131231015;
        public static final int text_setting_vas = 2131231016;
        public static final int text_setting_vr = 2131231017;
        public static final int text_toolbar_conference_title = 2131231018;
        public static final int tfx_main_doc_list_breakout_group_name = 2131231019;
        public static final int tfx_main_doc_list_session_spinner = 2131231020;
        public static final int tracks = 2131231025;
        public static final int tv_title = 2131231026;
        public static final int txtCallPermissionRequestUser = 2131231027;
        public static final int txtCallPermissionType = 2131231028;
        public static final int upper_group_toolbar = 2131231029;
        public static final int upper_menu_group_volume = 2131231030;

        private id() {
        }
    }

    public static final class integer {
        public static final int video_encode_bitrate = 2131296258;
        public static final int video_encode_bitrate_720p = 2131296259;
        public static final int video_encode_framerate = 2131296260;
        public static final int video_encode_framerate_720p = 2131296261;
        public static final int video_encode_height = 2131296262;
        public static final int video_encode_height_720p = 2131296263;
        public static final int video_encode_width = 2131296264;
        public static final int video_encode_width_720p = 2131296265;

        private integer() {
        }
    }

    public static final class layout {
        public static final int tframework_doc_list_breakout_group_dropdown = 2131361816;
        public static final int tframework_doc_list_breakout_group_selector = 2131361817;
        public static final int tommsframework_layout_action_item = 2131361818;
        public static final int tommsframework_layout_activity_meeting = 2131361819;
        public static final int tommsframework_layout_call_permission_menu = 2131361820;
        public static final int tommsframework_layout_call_permission_menu_item = 2131361821;
        public static final int tommsframework_layout_dialog_camera = 2131361822;
        public static final int tommsframework_layout_draw_menu = 2131361823;
        public static final int tommsframework_layout_general_content_view = 2131361824;
        public static final int tommsframework_layout_listitem_device = 2131361825;
        public static final int tommsframework_layout_main = 2131361826;
        public static final int tommsframework_layout_main_chat = 2131361827;
        public static final int tommsframework_layout_main_chat_item = 2131361828;
        public static final int tommsframework_layout_main_content = 2131361829;
        public static final int tommsframework_layout_main_doc_list_item = 2131361830;
        public static final int tommsframework_layout_main_setting_number_spinner = 2131361831;
        public static final int tommsframework_layout_main_setting_number_spinner_item = 2131361832;
        public static final int tommsframework_layout_main_share_web = 2131361833;
        public static final int tommsframework_layout_main_toolbar = 2131361834;
        public static final int tommsframework_layout_main_user_list_item = 2131361835;
        public static final int tommsframework_layout_main_user_video = 2131361836;
        public static final int tommsframework_layout_menu_doc_list = 2131361837;
        public static final int tommsframework_layout_menu_guide = 2131361838;
        public static final int tommsframework_layout_menu_setting = 2131361839;
        public static final int tommsframework_layout_menu_setting_mixing_video = 2131361840;
        public static final int tommsframework_layout_menu_user_list = 2131361841;
        public static final int tommsframework_layout_polling_content_view = 2131361842;
        public static final int tommsframework_layout_polling_content_view_item = 2131361843;
        public static final int tommsframework_layout_polling_detail_view = 2131361844;
        public static final int tommsframework_layout_polling_detail_view_item = 2131361845;
        public static final int tommsframework_layout_quickaction = 2131361846;

        private layout() {
        }
    }

    public static final class menu {
        public static final int main = 2131427328;

        private menu() {
        }
    }

    public static final class raw {
        public static final int background_subtraction_01 = 2131492864;
        public static final int background_subtraction_02 = 2131492865;
        public static final int background_subtraction_03 = 2131492866;
        public static final int background_subtraction_04 = 2131492867;
        public static final int background_subtraction_05 = 2131492868;
        public static final int background_subtraction_06 = 2131492869;
        public static final int background_subtraction_07 = 2131492870;
        public static final int background_subtraction_08 = 2131492871;
        public static final int background_subtraction_09 = 2131492872;
        public static final int background_subtraction_10 = 2131492873;
        public static final int background_subtraction_11 = 2131492874;
        public static final int background_subtraction_12 = 2131492875;
        public static final int background_subtraction_13 = 2131492876;
        public static final int background_subtraction_14 = 2131492877;
        public static final int background_subtraction_15 = 2131492878;
        public static final int background_subtraction_16 = 2131492879;
        public static final int background_subtraction_17 = 2131492880;
        public static final int background_subtraction_18 = 2131492881;
        public static final int background_subtraction_19 = 2131492882;
        public static final int background_subtraction_20 = 2131492883;
        public static final int background_subtraction_21 = 2131492884;
        public static final int background_subtraction_22 = 2131492885;
        public static final int background_subtraction_23 = 2131492886;
        public static final int background_subtraction_24 = 2131492887;
        public static final int background_subtraction_25 = 2131492888;
        public static final int background_subtraction_26 = 2131492889;
        public static final int grey = 2131492890;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131558401;
        public static final int ids_app_0000 = 2131558428;
        public static final int ids_app_0100 = 2131558429;
        public static final int ids_app_0101 = 2131558430;
        public static final int ids_app_0102 = 2131558431;
        public static final int ids_app_0103 = 2131558432;
        public static final int ids_app_0104 = 2131558433;
        public static final int ids_app_0105 = 2131558434;
        public static final int ids_app_0106 = 2131558435;
        public static final int ids_app_0107 = 2131558436;
        public static final int ids_app_0200_0 = 2131558437;
        public static final int ids_app_0200_1 = 2131558438;
        public static final int ids_app_0200_2 = 2131558439;
        public static final int ids_app_0200_3 = 2131558440;
        public static final int ids_app_0200_4 = 2131558441;
        public static final int ids_app_0201 = 2131558442;
        public static final int ids_app_0202 = 2131558443;
        public static final int ids_app_0207 = 2131558444;
        public static final int ids_app_0208 = 2131558445;
        public static final int ids_app_0209 = 2131558446;
        public static final int ids_app_0210 = 2131558447;
        public static final int ids_app_0211 = 2131558448;
        public static final int ids_app_0212 = 2131558449;
        public static final int ids_app_0300 = 2131558450;
        public static final int ids_app_0301 = 2131558451;
        public static final int ids_app_0302 = 2131558452;
        public static final int ids_app_0303 = 2131558453;
        public static final int ids_app_0304 = 2131558454;
        public static final int ids_app_0305 = 2131558455;
        public static final int ids_app_0306 = 2131558456;
        public static final int ids_app_0308 = 2131558457;
        public static final int ids_app_0311 = 2131558458;
        public static final int ids_app_0314 = 2131558459;
        public static final int ids_app_0400 = 2131558460;
        public static final int ids_app_0401 = 2131558461;
        public static final int ids_app_0402 = 2131558462;
        public static final int ids_app_0403 = 2131558463;
        public static final int ids_app_0404 = 2131558464;
        public static final int ids_app_0405 = 2131558465;
        public static final int ids_app_0406 = 2131558466;
        public static final int ids_app_0407 = 2131558467;
        public static final int ids_app_0408 = 2131558468;
        public static final int ids_app_0409 = 2131558469;
        public static final int ids_app_0410_0 = 2131558470;
        public static final int ids_app_0410_1 = 2131558471;
        public static final int ids_app_0410_2 = 2131558472;
        public static final int ids_app_0410_3 = 2131558473;
        public static final int ids_app_0410_4 = 2131558474;
        public static final int ids_app_0411 = 2131558475;
        public static final int ids_app_0412 = 2131558476;
        public static final int ids_app_0413_0 = 2131558477;
        public static final int ids_app_0413_1 = 2131558478;
        public static final int ids_app_0413_2 = 2131558479;
        public static final int ids_app_0413_3 = 2131558480;
        public static final int ids_app_0413_4 = 2131558481;
        public static final int ids_app_0414 = 2131558482;
        public static final int ids_app_0415_0 = 2131558483;
        public static final int ids_app_0415_1 = 2131558484;
        public static final int ids_app_0415_2 = 2131558485;
        public static final int ids_app_0415_3 = 2131558486;
        public static final int ids_app_0415_4 = 2131558487;
        public static final int ids_app_0416_0 = 2131558488;
        public static final int ids_app_0416_1 = 2131558489;
        public static final int ids_app_0416_2 = 2131558490;
        public static final int ids_app_0416_3 = 2131558491;
        public static final int ids_app_0416_4 = 2131558492;
        public static final int ids_app_0417_0 = 2131558493;
        public static final int ids_app_0417_1 = 2131558494;
        public static final int ids_app_0417_2 = 2131558495;
        public static final int ids_app_0417_3 = 2131558496;
        public static final int ids_app_0417_4 = 2131558497;
        public static final int ids_app_0418_0 = 2131558498;
        public static final int ids_app_0418_1 = 2131558499;
        public static final int ids_app_0418_2 = 2131558500;
        public static final int ids_app_0418_3 = 2131558501;
        public static final int ids_app_0418_4 = 2131558502;
        public static final int ids_app_0419_0 = 2131558503;
        public static final int ids_app_0419_1 = 2131558504;
        public static final int ids_app_0419_2 = 2131558505;
        public static final int ids_app_0419_3 = 2131558506;
        public static final int ids_app_0419_4 = 2131558507;
        public static final int ids_app_cancel = 2131558508;
        public static final int ids_app_confirm = 2131558509;
        public static final int ids_app_error = 2131558510;
        public static final int ids_app_information = 2131558511;
        public static final int ids_app_ok = 2131558512;
        public static final int ids_app_retry = 2131558513;
        public static final int ids_app_warning = 2131558514;
        public static final int ids_chat_0000 = 2131558515;
        public static final int ids_chat_0001 = 2131558516;
        public static final int ids_chat_title = 2131558517;
        public static final int ids_conference_1001 = 2131558540;
        public static final int ids_content_list_0000 = 2131558554;
        public static final int ids_content_list_0001 = 2131558555;
        public static final int ids_content_list_0002 = 2131558556;
        public static final int ids_content_list_0003 = 2131558557;
        public static final int ids_content_list_0004 = 2131558558;
        public static final int ids_content_list_0005 = 2131558559;
        public static final int ids_content_list_0006 = 2131558560;
        public static final int ids_content_list_0007 = 2131558561;
        public static final int ids_content_list_0008 = 2131558562;
        public static final int ids_content_list_0009 = 2131558563;
        public static final int ids_content_list_0010 = 2131558564;
        public static final int ids_content_list_0011 = 2131558565;
        public static final int ids_content_list_0012 = 2131558566;
        public static final int ids_content_list_0013 = 2131558567;
        public static final int ids_content_list_0014 = 2131558568;
        public static final int ids_content_user_panel_content_tab = 2131558569;
        public static final int ids_content_user_panel_user_tab = 2131558570;
        public static final int ids_draw_0000 = 2131558571;
        public static final int ids_draw_0001 = 2131558572;
        public static final int ids_draw_0002 = 2131558573;
        public static final int ids_draw_0003 = 2131558574;
        public static final int ids_draw_0004 = 2131558575;
        public static final int ids_draw_0005 = 2131558576;
        public static final int ids_draw_delete_all_btn = 2131558577;
        public static final int ids_draw_draw_finish_btn = 2131558578;
        public static final int ids_permission_0000 = 2131558593;
        public static final int ids_permission_0001 = 2131558594;
        public static final int ids_permission_0002 = 2131558595;
        public static final int ids_permission_0003 = 2131558596;
        public static final int ids_permission_0004 = 2131558597;
        public static final int ids_permission_0005 = 2131558598;
        public static final int ids_permission_accept_btn = 2131558599;
        public static final int ids_permission_close_btn = 2131558600;
        public static final int ids_permission_delete_all_btn = 2131558601;
        public static final int ids_polling_0000 = 2131558602;
        public static final int ids_polling_0001 = 2131558603;
        public static final int ids_polling_0002 = 2131558604;
        public static final int ids_polling_close_btn = 2131558605;
        public static final int ids_polling_end_btn = 2131558606;
        public static final int ids_polling_refresh_btn = 2131558607;
        public static final int ids_polling_reply_time = 2131558608;
        public static final int ids_polling_response_btn = 2131558609;
        public static final int ids_polling_retry_btn = 2131558610;
        public static final int ids_polling_user_name = 2131558611;
        public static final int ids_polling_view_detail_btn = 2131558612;
        public static final int ids_setting_panel_0000 = 2131558613;
        public static final int ids_setting_panel_conf_general = 2131558614;
        public static final int ids_setting_panel_conf_general_mixing_option_control = 2131558615;
        public static final int ids_setting_panel_conf_general_mute_all = 2131558616;
        public static final int ids_setting_panel_conf_general_vas = 2131558617;
        public static final int ids_setting_panel_conf_general_voice_conf = 2131558618;
        public static final int ids_setting_panel_conf_general_vr = 2131558619;
        public static final int ids_setting_panel_doc_conf_max_video = 2131558620;
        public static final int ids_setting_panel_general = 2131558621;
        public static final int ids_setting_panel_general_background_subtraction = 2131558622;
        public static final int ids_setting_panel_general_display_participant_name = 2131558623;
        public static final int ids_setting_panel_general_front_camera = 2131558624;
        public static final int ids_setting_panel_general_mirror_effect = 2131558625;
        public static final int ids_setting_panel_general_show_user_guide = 2131558626;
        public static final int ids_setting_panel_general_speaking_indicator = 2131558627;
        public static final int ids_setting_panel_max_video_number = 2131558628;
        public static final int ids_setting_panel_mixing_video_camera_resolution = 2131558629;
        public static final int ids_setting_panel_mixing_video_camera_resolution_description = 2131558630;
        public static final int ids_setting_panel_mixing_video_camera_resolution_title = 2131558631;
        public static final int ids_setting_panel_mixing_video_resolution = 2131558632;
        public static final int ids_setting_panel_title = 2131558633;
        public static final int ids_setting_panel_video_conf_max_video = 2131558634;
        public static final int ids_titlebar_logout_btn = 2131558635;
        public static final int ids_usb_camera_camera = 2131558636;
        public static final int ids_usb_camera_no_device = 2131558637;
        public static final int ids_usb_camera_refresh = 2131558638;
        public static final int ids_usb_camera_select = 2131558639;
        public static final int ids_user_list_host_btn = 2131558640;
        public static final int ids_user_list_presenter_btn = 2131558641;
        public static final int tfx_chat_title_2 = 2131558643;
        public static final int tfx_conference_1002 = 2131558644;
        public static final int tfx_conference_1003 = 2131558645;
        public static final int tfx_conference_exam_open = 2131558646;
        public static final int tfx_conference_exam_open_no = 2131558647;
        public static final int tfx_conference_exam_open_yes = 2131558648;
        public static final int tfx_content_list_breakout_group_title = 2131558649;
        public static final int tfx_content_list_breakout_maingroup_title = 2131558650;
        public static final int tfx_setting_panel_exam_open = 2131558651;
        public static final int tfx_setting_panel_exam_start = 2131558652;

        private string() {
        }
    }

    public static final class style {
        public static final int Animations = 2131623936;
        public static final int Animations_PopDownMenu = 2131623937;
        public static final int Animations_PopDownMenu_Center = 2131623938;
        public static final int Animations_PopDownMenu_Left = 2131623939;
        public static final int Animations_PopDownMenu_Right = 2131623940;
        public static final int Animations_PopUpMenu = 2131623941;
        public static final int Animations_PopUpMenu_Center = 2131623942;
        public static final int Animations_PopUpMenu_Left = 2131623943;
        public static final int Animations_PopUpMenu_Right = 2131623944;
        public static final int AppBaseTheme = 2131623945;
        public static final int AppTheme = 2131623946;

        private style() {
        }
    }

    public static final class xml {
        public static final int device_filter = 2131755008;

        private xml() {
        }
    }

    private R() {
    }
}
