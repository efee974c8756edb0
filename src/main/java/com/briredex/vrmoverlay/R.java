package com.briredex.vrmoverlay;

public final class R {
    private R() { }

    public static final class color {
        private color() {}

        public static int lumipet_icon_background = 2130968626;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_lumipet_foreground = 2131099742;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131427328;
        public static int ic_launcher_round = 2131427329;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131558405;
    }
}
