package com.nordavik;

public final class R {

    private R() {
    }

    public static final class color {
        public static int black = 2131034114;
        public static int deep_purple_200 = 2131034117;
        public static int deep_purple_500 = 2131034118;
        public static int deep_purple_700 = 2131034119;
        public static int purple_200 = 2131034122;
        public static int purple_500 = 2131034123;
        public static int purple_700 = 2131034124;
        public static int purple_900 = 2131034125;
        public static int purple_dark_background = 2131034126;
        public static int purple_light_background = 2131034127;
        public static int white = 2131034130;

        private color() {
        }
    }

    public static final class drawable {
        public static int app_logo = 2131165184;
        public static int ic_launcher_background = 2131165193;
        public static int ic_launcher_foreground = 2131165194;
        public static int splash_background = 2131165209;
        public static int toy_preview = 2131165210;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131427328;
        public static int ic_launcher_round = 2131427329;

        private mipmap() {
        }
    }

    public static final class string {
        public static int about = 2131492864;
        public static int adult = 2131492865;
        public static int app_name = 2131492867;
        public static int baby = 2131492868;
        public static int child = 2131492876;
        public static int clean = 2131492877;
        public static int cleanliness = 2131492878;
        public static int discipline = 2131492883;
        public static int ecstatic = 2131492885;
        public static int egg = 2131492886;
        public static int enable_glyph = 2131492887;
        public static int enable_notifications = 2131492888;
        public static int energy = 2131492889;
        public static int feed = 2131492890;
        public static int glyph_brightness = 2131492891;
        public static int glyph_settings = 2131492892;
        public static int happiness = 2131492893;
        public static int happy = 2131492894;
        public static int health = 2131492895;
        public static int hunger = 2131492896;
        public static int intelligence = 2131492899;
        public static int manage_glyph_toys = 2131493017;
        public static int medicine = 2131493018;
        public static int neutral = 2131493020;
        public static int notification_dirty = 2131493022;
        public static int notification_hungry = 2131493023;
        public static int notification_lonely = 2131493024;
        public static int notification_sick = 2131493025;
        public static int notification_tired = 2131493026;
        public static int notifications = 2131493027;
        public static int pet = 2131493030;
        public static int play = 2131493031;
        public static int quiet_hours = 2131493032;
        public static int sad = 2131493035;
        public static int settings = 2131493037;
        public static int sick = 2131493038;
        public static int sleep = 2131493039;
        public static int sleeping = 2131493040;
        public static int teen = 2131493044;
        public static int toy_name = 2131493048;
        public static int toy_summary = 2131493049;
        public static int wake = 2131493050;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_NordaVik = 2131558415;
        public static int Theme_NordaVik_Splash = 2131558416;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131689472;
        public static int data_extraction_rules = 2131689473;

        private xml() {
        }
    }
}
