package com.norvilix.angelplayer;

public final class R {
    private R() {}

    public static final class dimen {
        public static final int back_left = 0x7f06004d;
        public static final int back_top = 0x7f06004e;
        public static final int bluelight_right = 0x7f06004f;
        public static final int bluelight_top = 0x7f060050;
        public static final int lock_right = 0x7f060096;
        public static final int lock_top = 0x7f060097;
        public static final int activity_horizontal_margin = 0x7f06004b;
        public static final int activity_vertical_margin = 0x7f06004c;
        public static final int progressive_caption_padding_top = 0x7f0600d7;

        private dimen() {}
    }
    public static final class drawable {
        public static final int angel_play_acroll = 0x7f070072;
        public static final int angel_play_acroll1 = 0x7f070073;
        public static final int angel_play_acroll_1 = 0x7f070074;
        public static final int angel_play = 0x7f070071;
        public static final int angel_pause = 0x7f070070;
        public static final int angel_next = 0x7f07006f;
        public static final int angel_prev = 0x7f070083;
        public static final int angel_bluelight_bt_n = 0x7f07005f;
        public static final int angel_bluelight_bt_s = 0x7f070060;
        public static final int angel_rew = 0x7f070084;
        public static final int angel_ffwd = 0x7f070061;
        public static final int angel_intro_animation = 0x7f070062;
        public static final int angel_loading_01 = 0x7f070063;
        public static final int angel_loading_02 = 0x7f070064;
        public static final int angel_loading_03 = 0x7f070065;
        public static final int angel_loading_04 = 0x7f070066;
        public static final int angel_loading_05 = 0x7f070067;
        public static final int angel_loading_06 = 0x7f070068;
        public static final int angel_loading_logo = 0x7f070069;
        public static final int angel_loading_text = 0x7f07006a;
        public static final int angel_lock = 0x7f07006b;
        public static final int angel_lock_bt_ = 0x7f07006c;
        public static final int angel_lock_bt_n = 0x7f07006d;
        public static final int angel_lock_bt_s = 0x7f07006e;
        public static final int angel_back = 0x7f07005a;
        public static final int angel_back_bt_n = 0x7f07005b;
        public static final int angel_back_bt_n_backup = 0x7f07005c;
        public static final int angel_back_bt_s = 0x7f07005d;
        public static final int angel_seeclose_bt = 0x7f070086;
        public static final int angel_seeclose_textbox = 0x7f070087;
        public static final int ic_action_play_over_video = 0x7f0700cf;
        public static final int angelplayer_preview = 0x7f07008c;
        public static final int angel_play_bar = 0x7f070076;
        public static final int angel_play_button_n = 0x7f070081;
        public static final int angel_play_button_s = 0x7f070082;
        public static final int angel_play_button2_n = 0x7f070079;
        public static final int angel_play_button2_s = 0x7f07007a;
        public static final int angel_play_button3_n = 0x7f07007b;
        public static final int angel_play_button3_s = 0x7f07007c;
        public static final int angel_play_button4_n = 0x7f07007d;
        public static final int angel_play_button4_s = 0x7f07007e;
        public static final int angel_play_button5_n = 0x7f07007f;
        public static final int angel_play_button5_s = 0x7f070080;
        public static final int angel_play_back = 0x7f070075;
        public static final int angel_play_bar_move = 0x7f070077;
        public static final int angel_play_bar_move_1 = 0x7f070078;
        public static final int angel_seeclose_1 = 0x7f070085;
        public static final int angel_bar = 0x7f07005e;
        public static final int angel_time_bar = 0x7f07008b;
        public static final int angel_stop_button_n = 0x7f070089;
        public static final int angel_stop_button_s = 0x7f07008a;
        public static final int angel_seekbar_progress = 0x7f070088;
        public static final int tomokids_logo = 0x7f07018b;

        private drawable() {}
    }
    public static final class id {
        public static final int rl_preview = 0x7f080118;
        public static final int tv_preview = 0x7f080173;
        public static final int prev = 0x7f08010c;
        public static final int rew = 0x7f080114;
        public static final int pause = 0x7f080104;
        public static final int ffwd = 0x7f08007d;
        public static final int next = 0x7f0800be;
        public static final int bluelight = 0x7f08004b;
        public static final int progressiveloading = 0x7f080112;
        public static final int angelplayer_loading_animation = 0x7f080041;
        public static final int angelplayer_loading_top = 0x7f080043;
        public static final int angelplayer_loading_bottom = 0x7f080042;
        public static final int videoSurfaceContainer = 0x7f08017d;
        public static final int videoSurface = 0x7f08017c;
        public static final int videoContainer = 0x7f080179;
        public static final int videoPlayer = 0x7f08017a;
        public static final int adUiContainer = 0x7f08003a;
        public static final int videoPlayerWithAdPlayback = 0x7f08017b;
        public static final int txtSubtitles = 0x7f080174;
        public static final int video_container = 0x7f08017e;
        public static final int mediacontroller_progress = 0x7f0800aa;
        public static final int sb_mediacontroller_progress = 0x7f08011c;
        public static final int time = 0x7f080164;
        public static final int time_current = 0x7f080165;
        public static final int ll_controll_top = 0x7f0800a5;
        public static final int playButton = 0x7f080109;

        private id() {}
    }
    public static final class layout {
        public static final int angel_back = 0x7f0b001f;
        public static final int angel_bluelight = 0x7f0b0020;
        public static final int angel_lock = 0x7f0b0021;
        public static final int angelplayer = 0x7f0b0022;
        public static final int angelplayer_controller = 0x7f0b0023;
        public static final int angelplayer_controller_backup = 0x7f0b0024;
        public static final int angelplayer_progressiveloading = 0x7f0b0025;

        private layout() {}
    }
    public static final class string {
        public static final int action_settings = 0x7f0f0027;
        public static final int angel_network_common = 0x7f0f002a;
        public static final int angel_preview = 0x7f0f002b;
        public static final int drm_invalid = 0x7f0f0059;
        public static final int not_enough_memory = 0x7f0f0078;
        public static final int drm_not_acquired = 0x7f0f005a;
        public static final int drm_not_supported = 0x7f0f005b;
        public static final int drm_expired = 0x7f0f0058;
        public static final int back_exit = 0x7f0f002f;
        public static final int control_defaulttime = 0x7f0f0050;
        public static final int dlg_alert = 0x7f0f0054;
        public static final int dlg_ok = 0x7f0f0055;
        public static final int error_message = 0x7f0f005d;
        public static final int description = 0x7f0f0053;
        public static final int back_exit_english = 0x7f0f0030;
        public static final int protect_eyes_exit = 0x7f0f0084;
        public static final int protect_eyes_exit_english = 0x7f0f0085;

        private string() {}
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f100006;

        public static final int AppTheme = 0x7f100007;

        private style() {}
    }
}
