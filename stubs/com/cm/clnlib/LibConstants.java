package com.cm.clnlib;

/**
 * Stand-in for the cleaning library's constants (outside code that can't be had): the event,
 * statistics and result names that the app reports, with only the members the app uses.
 */
public class LibConstants {

    public static class Event {
        public static final String SCAN = "scan";
        public static final String QUICK_SCAN = "quick_scan";
        public static final String DEEP_SCAN = "deep_scan";
    }

    public static class Stats {
        public static final String FIRST_SCAN = "first_scan";
        public static final String STEP = "step";
        public static final String STEP_SCAN = "step_scan";
        public static final String STEP_CLEAN = "step_clean";
        public static final String SCAN_TIME = "scan_time";
        public static final String PROCESS_COUNT = "process_count";
        public static final String BACK_STATE = "back_state";
        public static final String SHOW_RESULT = "show_result";
    }

    public enum AnalyseScanResultEnum {
        NONE, REAL_TIME_PROTECTION, TORJAN, PERMISSION, BROWSING, SEARCH, CLIP, JUNK, USAGE,
        APP_LOCK_GUIDE, APP_LOCK_USAGE, VULNERABILITY
    }
}
