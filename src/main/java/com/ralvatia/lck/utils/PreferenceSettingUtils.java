/*
 * Reads and writes the lock service's values through PrefUtils, fetching the process context from
 * AppContextHolder on every call, so nothing is cached and the Application's onCreate must have
 * run first. The single instance holds no state of its own.
 */
package com.ralvatia.lck.utils;

import app.core.AppContextHolder;

import net.rendador.PrefUtils;

/**
 * The lock service's state: the package the lock screen covers, the last foreground package, the
 * wifi and bluetooth states a mode lock puts back, and the relock delay the lock settings store.
 */
public class PreferenceSettingUtils {

    /**
     * Public, unlike the other keys, and with no setter here: the value is written elsewhere under
     * this key.
     */
    public static final String KEY_TIMER_DELAY = "timer_delay";
    private static final String KEY_LOCKED_PACKAGE = "locked_package";
    private static final String KEY_LAST_PACKAGE = "last_package";
    private static final String KEY_WIFI_OFF = "wifi_off";
    private static final String KEY_BLUETOOTH_OFF = "bluetooth_off";
    /**
     * Returned by getTimerDelay while no delay is stored.
     */
    private static final long DEFAULT_TIMER_DELAY = 600000L;

    private static final PreferenceSettingUtils instance = new PreferenceSettingUtils();

    public static PreferenceSettingUtils getInstance() {
        return instance;
    }

    public String getLockedPackage() {
        // An empty string, not null, means no package has been stored.
        return PrefUtils.getPrefs(AppContextHolder.getContext()).getString(KEY_LOCKED_PACKAGE, "");
    }

    public void setLockedPackage(String pkg) {
        PrefUtils.putString(AppContextHolder.getContext(), KEY_LOCKED_PACKAGE, pkg);
    }

    public String getLastPackage() {
        return PrefUtils.getPrefs(AppContextHolder.getContext()).getString(KEY_LAST_PACKAGE, "");
    }

    public void setLastPackage(String pkg) {
        PrefUtils.putString(AppContextHolder.getContext(), KEY_LAST_PACKAGE, pkg);
    }

    public boolean isWifiOff() {
        // Reads false until setWifiOff has stored a value; the bluetooth flag works the same way.
        return PrefUtils.getBoolean(AppContextHolder.getContext(), KEY_WIFI_OFF, false);
    }

    public void setWifiOff(boolean off) {
        PrefUtils.putBoolean(AppContextHolder.getContext(), KEY_WIFI_OFF, off);
    }

    public boolean isBluetoothOff() {
        return PrefUtils.getBoolean(AppContextHolder.getContext(), KEY_BLUETOOTH_OFF, false);
    }

    public void setBluetoothOff(boolean off) {
        PrefUtils.putBoolean(AppContextHolder.getContext(), KEY_BLUETOOTH_OFF, off);
    }

    public long getTimerDelay() {
        return PrefUtils.getLong(AppContextHolder.getContext(), KEY_TIMER_DELAY, DEFAULT_TIMER_DELAY);
    }
}
