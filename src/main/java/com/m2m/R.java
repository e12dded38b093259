package com.m2m;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int introbgcolor=0x7f040000;
        public static final int mediatitlebgcolor=0x7f040001;
    }
    public static final class drawable {
        public static final int ic_action_search=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int intro=0x7f020002;
    }
    public static final class id {
        public static final int imageView=0x7f080003;
        public static final int menu_settings=0x7f080004;
        public static final int videoPB=0x7f080001;
        public static final int videoView=0x7f080002;
        public static final int webView=0x7f080000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int player_main=0x7f030001;
        public static final int splash=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int menu_settings=0x7f050001;
        public static final int title_activity_main=0x7f050002;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
}
