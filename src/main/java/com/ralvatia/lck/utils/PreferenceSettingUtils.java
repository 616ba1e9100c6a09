package com.ralvatia.lck.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppContextHolder;

/**
 * The lock service's state: the package the lock screen covers, the last foreground package, the
 * wifi and bluetooth states a mode lock puts back, and the relock delay the lock settings store.
 */
public class PreferenceSettingUtils {

    public static final String PREFS_NAME = "lock_state";
    public static final String KEY_TIMER_DELAY = "timer_delay";
    private static final String KEY_LOCKED_PACKAGE = "locked_package";
    private static final String KEY_LAST_PACKAGE = "last_package";
    private static final String KEY_WIFI_OFF = "wifi_off";
    private static final String KEY_BLUETOOTH_OFF = "bluetooth_off";
    private static final long DEFAULT_TIMER_DELAY = 600000L;

    private static final PreferenceSettingUtils instance = new PreferenceSettingUtils();

    public static PreferenceSettingUtils getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getLockedPackage() {
        return prefs().getString(KEY_LOCKED_PACKAGE, "");
    }

    public void setLockedPackage(String pkg) {
        prefs().edit().putString(KEY_LOCKED_PACKAGE, pkg).apply();
    }

    public String getLastPackage() {
        return prefs().getString(KEY_LAST_PACKAGE, "");
    }

    public void setLastPackage(String pkg) {
        prefs().edit().putString(KEY_LAST_PACKAGE, pkg).apply();
    }

    public boolean isWifiOff() {
        return prefs().getBoolean(KEY_WIFI_OFF, false);
    }

    public void setWifiOff(boolean off) {
        prefs().edit().putBoolean(KEY_WIFI_OFF, off).apply();
    }

    public boolean isBluetoothOff() {
        return prefs().getBoolean(KEY_BLUETOOTH_OFF, false);
    }

    public void setBluetoothOff(boolean off) {
        prefs().edit().putBoolean(KEY_BLUETOOTH_OFF, off).apply();
    }

    public long getTimerDelay() {
        return prefs().getLong(KEY_TIMER_DELAY, DEFAULT_TIMER_DELAY);
    }
}
