package com.quatetix.player;

public final class R {
    private R() {}

    public static final class color {
        public static int aurora_background = 2130903042;
        public static int ic_launcher_background = 2130903053;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131034198;
        /** 桌面小部件 */
        public static int widget_background = 2131034225;
        public static int ic_widget_previous = 2131034202;
        public static int ic_widget_play = 2131034201;
        public static int ic_widget_pause = 2131034200;
        public static int ic_widget_next = 2131034199;

        private drawable() {}
    }

    public static final class layout {
        public static int widget_player = 2131296284;

        private layout() {}
    }

    public static final class id {
        public static int widget_root = 2131165349;
        public static int widget_title = 2131165350;
        public static int widget_artist = 2131165345;
        public static int widget_previous = 2131165348;
        public static int widget_play_pause = 2131165347;
        public static int widget_next = 2131165346;

        private id() {}
    }

    public static final class xml {
        public static int player_widget_info = 2131689472;

        private xml() {}
    }

    public static final class string {
        public static int app_name = 2131492865;
        public static int playback_channel_name = 2131493002;
        public static int widget_label = 2131493012;
        public static int widget_previous = 2131493015;
        public static int widget_next = 2131493013;
        public static int widget_play_pause = 2131493014;

        private string() {}
    }

    public static final class style {
        public static int Theme_AuroraPlayer = 2131558445;

        private style() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131361792;
        public static int ic_launcher_round = 2131361793;

        private mipmap() {}
    }
}
