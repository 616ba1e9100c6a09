/*
 * Holds only static string and int constants, grouped in nested classes; code matches these values
 * with equals and uses them as preference and intent keys, so a changed value no longer matches
 * anything already stored or sent under the old one.
 */
package com.valbelix.sty.constant;

/**
 * Keys and names that the screens, popups and the scan engine share.
 */
public class Constant {

    public static class AD_SLOT_NAME {
        public static final String SLOT_POP_AD = "slot_pop_ad";
        public static final String SLOT_SCREEN_AD_ONE = "slot_screen_ad_one";
    }

    public static class AppPrefKey {
        public static final String APP_SCAN_TIME = "app_scan_time";
        public static final String APP_SCAN_JUNK_TIME = "app_scan_junk_time";
        public static final String APP_SCAN_VIRUS_TIME = "app_scan_virus_time";
    }

    public static class Pref {
        /**
         * HomeActivity reads this as a preference that defaults to true, and also puts it as an
         * extra on its own launch intent.
         */
        public static final String IS_FIRST_LAUNCH = "is_first_launch";
        public static final String SCREEN_AD_SHOW_TIME = "screen_ad_show_time";
    }

    public static class IntentAction {
        public static final String INTNT_TYPE = "intent_type";
        public static final String INTNT_TYPE_CARD_CLICK = "intent_type_card_click";
    }

    public static class DoneWithType {
        public static final int EMPTY = 0;
    }

    /**
     * Extras of the intents that open a process screen and its result page.
     */
    public static class ProcessKey {
        /**
         * HomeActivity puts an AppEntity.ProcessType under this key when it opens the scan result
         * screen.
         */
        public static final String ProcessType = "process_type";
        public static final String ProcessTypeSource = "process_type_source";
        /**
         * Inside ProcessKey this field obscures the outer DoneWithType class, since Java prefers a
         * variable to a type of the same name; code here must write Constant.DoneWithType to reach
         * EMPTY.
         */
        public static final String DoneWithType = "done_with_type";

        public static class ProcessTypeFromSource {
            public static final String fromsidebar = "from_sidebar";
            public static final String fromDialog = "from_dialog";
            public static final String fromHomeTipDilog = "from_home_tip_dialog";
            public static final String fromScanResultUsageCard = "from_scan_result_usage_card";
        }

        public static class PhoneBoost {
            public static final String CleanSpace = "phone_boost_clean_space";
            public static final String UseMemory = "phone_boost_use_memory";
        }

        public static class Booster {
            public static final String CleanSpace = "booster_clean_space";
        }

        public static class CpuClean {
            public static final String CPUTempRature = "cpu_temperature";
            public static final String CPUDropedTempRature = "cpu_dropped_temperature";
        }

        public static class Battery {
            public static final String BatteryScanType = "battery_scan_type";
            public static final String SaveTimeHour = "battery_save_time_hour";
            public static final String SaveTimeMinute = "battery_save_time_minute";
            public static final String PhoneTimeOn = "battery_phone_time_on";
            public static final String WifiTimeOn = "battery_wifi_time_on";
            public static final String VidioTimeOn = "battery_video_time_on";
        }
    }

    /**
     * The card types of the scan result list.
     */
    public static class ResultType {
        /**
         * ScanResultAdapter picks a card's layout and texts from these values; TROJAN and
         * TROJAN_FILE are the two it counts together as threat cards for the heading.
         */
        public static final String APPLOCK_ONE = "applock_one";
        public static final String APPLOCK_TWO = "applock_two";
        public static final String USEAGE = "usage";
        public static final String PROTECTION = "protection";
        public static final String TROJAN = "trojan";
        public static final String TROJAN_FILE = "trojan_file";
        public static final String VULNERABILITY = "vulnerability";
        public static final String PRIVACY = "privacy";
        /**
         * BROWSING, SEARCH and GARBAGE are the three that get the adapter's progress view type.
         */
        public static final String BROWSING = "browsing";
        public static final String SEARCH = "search";
        public static final String CLIPBOARD = "clipboard";
        public static final String GARBAGE = "garbage";
        public static final String VIRUS = "virus";
        public static final String PERMISSION = "permission";
    }
}
