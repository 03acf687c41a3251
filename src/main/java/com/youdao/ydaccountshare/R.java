package com.youdao.ydaccountshare;

public final class R {
    public static final class anim {
        public static final int image_load_animation = 0x7f040012;
        public static final int push_up_in = 0x7f040014;
    }
    public static final class array {
        public static final int share_platforms = 0x7f0b0000;
    }
    public static final class attr {
        public static final int placeholder = 0x7f010194;
    }
    public static final class color {
        public static final int black = 0x7f0c0012;
        public static final int gray_pressed = 0x7f0c0043;
        public static final int list_divider_grey = 0x7f0c0055;
        public static final int text_deep_gray = 0x7f0c00b1;
        public static final int theme_gray_bg = 0x7f0c00bd;
        public static final int transparent = 0x7f0c00c7;
        public static final int white = 0x7f0c00c8;
    }
    public static final class drawable {
        public static final int bg_dialog = 0x7f020060;
        public static final int sns_others_icon = 0x7f0201b5;
        public static final int sns_qqfriends_icon = 0x7f0201b6;
        public static final int sns_qzone_icon = 0x7f0201b7;
        public static final int sns_sina_icon = 0x7f0201b8;
        public static final int sns_weixin_icon = 0x7f0201b9;
        public static final int sns_weixin_timeline_icon = 0x7f0201ba;
        public static final int sns_yixin_icon = 0x7f0201bb;
        public static final int sns_yixin_timeline_icon = 0x7f0201bc;
    }
    public static final class dimen {
        public static final int normal_margin_10 = 0x7f0700d6;
        public static final int normal_margin_15 = 0x7f0700d7;
        public static final int normal_margin_25 = 0x7f0700d8;
        public static final int normal_margin_5 = 0x7f0700d9;
        public static final int share_icon_size = 0x7f07010c;
        public static final int text_12sp = 0x7f07012b;
        public static final int text_13sp = 0x7f07012c;
        public static final int text_14sp = 0x7f07012d;
        public static final int text_15sp = 0x7f07012e;
        public static final int text_16sp = 0x7f07012f;
        public static final int text_17sp = 0x7f070130;
        public static final int text_18sp = 0x7f070131;
        public static final int text_19sp = 0x7f070132;
        public static final int text_20sp = 0x7f070134;
        public static final int text_21sp = 0x7f070135;
        public static final int text_23sp = 0x7f070137;
        public static final int text_24sp = 0x7f070139;
        public static final int text_26sp = 0x7f07013b;
        public static final int text_30sp = 0x7f07013e;
        public static final int text_32sp = 0x7f070140;
        public static final int update_bar_height = 0x7f070163;
    }
    public static final class id {
        public static final int grid_content = 0x7f0d0108;
        public static final int im_icon = 0x7f0d0134;
        public static final int third_party_webview = 0x7f0d010d;
        public static final int tv_cancel = 0x7f0d0109;
        public static final int tv_name = 0x7f0d00ee;
    }
    public static final class layout {
        public static final int activity_share = 0x7f03003c;
        public static final int activity_third_party_web_login = 0x7f03003f;
        public static final int adapter_alert_item = 0x7f030047;
        public static final int alert_dialog_menu_layout = 0x7f03004e;
    }
    public static final class string {
        public static final int app_name = 0x7f060055;
        public static final int cancel = 0x7f06006d;
        public static final int errcode_cancel = 0x7f0600b3;
        public static final int errcode_deny = 0x7f0600b4;
        public static final int errcode_success = 0x7f0600b5;
        public static final int errcode_unknown = 0x7f0600b6;
        public static final int image_not_null = 0x7f0600e2;
        public static final int share_fail = 0x7f060179;
        public static final int share_success = 0x7f06017a;
        public static final int share_to = 0x7f06017b;
        public static final int text_not_null = 0x7f0601a8;
        public static final int weibo_auth_fail = 0x7f0601cb;
        public static final int weibo_auth_success = 0x7f0601cc;
        public static final int weibosdk_demo_not_support_api_hint = 0x7f0601cd;
        public static final int wx_not_installed = 0x7f0601d6;
    }
    public static final class style {
        public static final int DataSheetAnimation = 0x7f0800d2;
        public static final int MMTheme_DataSheet = 0x7f0800d8;
    }
    public static final class styleable {
        public static final int[] WebImageView = {
            0x7f010194
        };
        public static final int WebImageView_placeholder = 0;
    }
}
