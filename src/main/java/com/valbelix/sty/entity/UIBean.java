package com.valbelix.sty.entity;

/**
 * The home screen's sidebar entries, in the order the sidebar lists them.
 */
public class UIBean {

    public enum NavigateItemType {
        SCAN, Booster, PhoneBooster, CPUCOOL, Batter, OneTap, NOTIFICATION_CLEANER, APPLOCKER, ALBUM,
        MSG_LOCKER, WIFI, SdScan, RealtimeScan, Privacy, Monitor, Update, Share, Setting, FeedBack
    }
}
