package com.galneren.app;

public final class R {
    private R() {}

    public static final class color {
        public static int charcoal = 0x7f05002f;
        public static int charcoal_border = 0x7f050030;
        public static int charcoal_surface = 0x7f050031;
        public static int danger_red = 0x7f050032;
        public static int emerald = 0x7f05005d;
        public static int emerald_pressed = 0x7f05005e;
        public static int mint = 0x7f0502bc;
        public static int muted_gray = 0x7f0502f4;
        public static int obsidian = 0x7f0502f7;
        public static int soft_white = 0x7f050306;
        public static int tv_bg_dark = 0x7f05030f;
        public static int tv_card_bg = 0x7f050310;
        public static int tv_card_border = 0x7f050311;
        public static int tv_focus_bg = 0x7f050312;
        public static int tv_focus_glow = 0x7f050313;
        public static int tv_focus_stroke = 0x7f050314;
        public static int tv_focus_stroke_bright = 0x7f050315;
        public static int tv_menu_active_bg = 0x7f050316;
        public static int tv_menu_active_end = 0x7f050317;
        public static int tv_menu_text_active = 0x7f050318;
        public static int tv_menu_text_inactive = 0x7f050319;
        public static int tv_sidebar_bg = 0x7f05031a;
        public static int tv_status_active = 0x7f05031b;
        public static int tv_status_active_bg = 0x7f05031c;
        public static int tv_status_inactive = 0x7f05031d;
        public static int tv_status_inactive_bg = 0x7f05031e;
        public static int tv_text_muted = 0x7f05031f;
        public static int tv_text_primary = 0x7f050320;
        public static int tv_text_secondary = 0x7f050321;
        public static int tv_warning = 0x7f050322;
        private color() {}
    }

    public static final class drawable {
        public static int banner_resolvia = 0x7f070079;
        public static int btn_accent_selector = 0x7f07007a;
        public static int btn_disconnect_selector = 0x7f07007f;
        public static int btn_secondary_selector = 0x7f070084;
        public static int card_bg_selector = 0x7f070085;
        public static int ic_launcher = 0x7f070095;
        public static int ic_logo_resolvia = 0x7f070096;
        public static int input_bg_selector = 0x7f0700a0;
        public static int status_indicator_connected = 0x7f0700e9;
        public static int status_indicator_disconnected = 0x7f0700ea;
        public static int tab_button_selector = 0x7f0700eb;
        public static int tv_banner = 0x7f0700ef;
        public static int tv_banner_resolvia = 0x7f0700f0;
        public static int tv_chip_selector = 0x7f0700f1;
        public static int tv_focus_btn_primary = 0x7f0700f2;
        public static int tv_focus_btn_secondary = 0x7f0700f3;
        public static int tv_focus_card_selector = 0x7f0700f4;
        public static int tv_menu_item_selector = 0x7f0700f5;
        private drawable() {}
    }

    public static final class id {
        public static int btnDiagTestAgain = 0x7f080062;
        public static int btnHomeChangeDns = 0x7f080063;
        public static int btnHomeRestoreDefault = 0x7f080064;
        public static int btnHomeTestConnection = 0x7f080065;
        public static int btnHomeViewFeatures = 0x7f080066;
        public static int btnNavAbout = 0x7f080067;
        public static int btnNavFeatures = 0x7f080068;
        public static int btnNavHome = 0x7f080069;
        public static int btnNavNetwork = 0x7f08006a;
        public static int btnNavServers = 0x7f08006b;
        public static int btnNavSettings = 0x7f08006c;
        public static int btnQuickApplyCustom = 0x7f08006d;
        public static int btnSettingBoot = 0x7f08006e;
        public static int btnSettingReset = 0x7f08006f;
        public static int btnSettingThreat = 0x7f080070;
        public static int cardCurrentDns = 0x7f080075;
        public static int cardDnsStatus = 0x7f080076;
        public static int cardNetworkInfo = 0x7f080077;
        public static int cardPreset = 0x7f080078;
        public static int chipAdBlock = 0x7f080084;
        public static int chipAll = 0x7f080085;
        public static int chipFamily = 0x7f080086;
        public static int chipGaming = 0x7f080087;
        public static int chipPrivacy = 0x7f080088;
        public static int etQuickCustomDns = 0x7f0800cc;
        public static int imgActiveCheck = 0x7f0800f6;
        public static int imgInactiveRadio = 0x7f0800f7;
        public static int rvServerList = 0x7f08018c;
        public static int screenAbout = 0x7f080192;
        public static int screenFeatures = 0x7f080193;
        public static int screenHome = 0x7f080194;
        public static int screenNetwork = 0x7f080195;
        public static int screenServers = 0x7f080196;
        public static int screenSettings = 0x7f080197;
        public static int txtActivePill = 0x7f080201;
        public static int txtBenchBadge = 0x7f080202;
        public static int txtBenchIps = 0x7f080203;
        public static int txtBenchLatency = 0x7f080204;
        public static int txtBenchName = 0x7f080205;
        public static int txtBenchStatus = 0x7f080206;
        public static int txtCategoryBadge = 0x7f080207;
        public static int txtClock = 0x7f080208;
        public static int txtDiagPingNumber = 0x7f080209;
        public static int txtDiagPingText = 0x7f08020a;
        public static int txtDiagStatusSummary = 0x7f08020b;
        public static int txtHomeAdBlockStatus = 0x7f08020c;
        public static int txtHomeCurrentDnsIps = 0x7f08020d;
        public static int txtHomeCurrentDnsName = 0x7f08020e;
        public static int txtHomeDnsStatus = 0x7f08020f;
        public static int txtHomeNetworkIp = 0x7f080210;
        public static int txtHomeNetworkType = 0x7f080211;
        public static int txtLogDomain = 0x7f080212;
        public static int txtLogLatency = 0x7f080213;
        public static int txtLogServer = 0x7f080214;
        public static int txtLogStatusBadge = 0x7f080215;
        public static int txtPageTitle = 0x7f080216;
        public static int txtPresetDesc = 0x7f080217;
        public static int txtPresetIps = 0x7f080218;
        public static int txtPresetName = 0x7f080219;
        public static int txtServerDesc = 0x7f08021a;
        public static int txtServerIcon = 0x7f08021b;
        public static int txtServerIps = 0x7f08021c;
        public static int txtServerName = 0x7f08021d;
        public static int txtWifiStatus = 0x7f08021e;
        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int item_activity_log = 0x7f0b002f;
        public static int item_benchmark = 0x7f0b0030;
        public static int item_dns_preset = 0x7f0b0031;
        public static int item_dns_server_tv = 0x7f0b0032;
        private layout() {}
    }

    public static final class string {
        public static int app_name = 0x7f0e001c;
        public static int app_subtitle = 0x7f0e001d;
        public static int btn_apply_recommendation = 0x7f0e0025;
        public static int btn_benchmark = 0x7f0e0026;
        public static int btn_connect = 0x7f0e0027;
        public static int btn_disconnect = 0x7f0e0028;
        public static int channel_desc = 0x7f0e0030;
        public static int channel_name = 0x7f0e0031;
        public static int craact_tagline = 0x7f0e0036;
        public static int notif_text = 0x7f0e00a3;
        public static int notif_title = 0x7f0e00a4;
        public static int profile_adblocking = 0x7f0e00aa;
        public static int profile_custom = 0x7f0e00ab;
        public static int profile_default = 0x7f0e00ac;
        public static int profile_family = 0x7f0e00ad;
        public static int profile_gaming = 0x7f0e00ae;
        public static int profile_privacy = 0x7f0e00af;
        public static int status_connected = 0x7f0e00b7;
        public static int status_disconnected = 0x7f0e00b8;
        public static int tab_activity = 0x7f0e00b9;
        public static int tab_benchmark = 0x7f0e00ba;
        public static int tab_dashboard = 0x7f0e00bb;
        public static int tab_profiles = 0x7f0e00bc;
        public static int tab_tools = 0x7f0e00bd;
        public static int threat_protection_desc = 0x7f0e00be;
        public static int threat_protection_title = 0x7f0e00bf;
        private string() {}
    }

    public static final class style {
        public static int Theme_GalneRen = 0x7f0f0227;
        private style() {}
    }
}
