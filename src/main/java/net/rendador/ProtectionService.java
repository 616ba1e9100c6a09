/*
 * A single instance that reads and writes switches and timestamps in the shared preferences file.
 * It fetches the file through AppContextHolder's context on every call, so that holder must have a
 * context before any preference method runs. Most typed getters and setters wrap the generic get
 * and put methods with fixed private keys and defaults, while the nested key classes give callers
 * public names to use with the generic methods. All writes use apply, so they return before the
 * data reaches disk.
 */
package net.rendador;

import android.content.SharedPreferences;

import com.valbelix.sty.constant.Constant;

import app.core.AppContextHolder;

/**
 * The protection switches and the scan, usage and last-run times, kept in the app's preferences
 * file (the one PrefUtils writes).
 */
public class ProtectionService
{
    /**
     * Public key names for scan data, used with the generic accessors.
     */
    public static class ScanKeys
    {
        // The scan time that ScanManager.saveScanTime writes.
        public static final String LAST_SCAN_TIME = Constant.AppPrefKey.APP_SCAN_TIME;
        public static final String SECURITY_LEVEL = "security_level";
    }

    public static class UsageKeys
    {
        public static final String GUIDE_SHOWN = "usage_guide_shown";
        public static final String GUIDE_TIME = "usage_guide_time";
    }

    /**
     * Each of these classes holds one key under which a time is kept, read and written through
     * getLong and putLong.
     */
    public static class PhoneBoost
    {
        public static final String KEY = "phone_boost_time";
    }

    public static class BatteryScan
    {
        public static final String KEY = "battery_scan_time";
    }

    public static class CpuCool
    {
        public static final String KEY = "cpu_cool_time";
    }

    /**
     * Keys for the typed methods below. Because the file is shared with PrefUtils, a key name
     * reused there reads and writes the same entry.
     */
    private static final String PROTECTION_ENABLED = "protection_enabled";
    private static final String SCANNING = "scanning";
    private static final String RISK_WARNING_DISMISSED = "risk_warning_dismissed";
    private static final String SAVED_COUNT = "saved_count";
    private static final String BROWSER_HISTORY_CHECK = "browser_history_check";
    private static final String SEARCH_HISTORY_CHECK = "search_history_check";
    private static final String CLIPBOARD_CHECK = "clipboard_check";
    private static final String BOOST_ENABLED = "boost_enabled";
    private static final String CLEAN_ENABLED = "clean_enabled";
    private static final String NOTIFY_ENABLED = "notify_enabled";
    private static final String SECURITY_ENABLED = "security_enabled";
    private static final String AUTO_SCAN_ENABLED = "auto_scan_enabled";
    private static final String AUTO_START_ENABLED = "auto_start_enabled";
    private static final String SHORTCUT_ENABLED = "shortcut_enabled";
    private static final String VIRUS_CHECK_ENABLED = "virus_check_enabled";
    private static final String TEMP_SETTING = "temp_setting";
    private static final String APP_LOCK_ENTERED = "app_lock_entered";
    private static final String APP_LOCK_TIP_TIME = "app_lock_tip_time";
    private static final String UPGRADE_VERSION = "upgrade_version";
    private static final String APP_LOCK_GUIDE_SHOWN_TIME = "app_lock_guide_shown_time";
    private static final String APP_LOCK_USAGE_SHOWN_TIME = "app_lock_usage_shown_time";

    private static final ProtectionService instance = new ProtectionService();

    public static ProtectionService getInstance()
    {
        return instance;
    }

    private SharedPreferences prefs()
    {
        // The file is fetched again on each call rather than cached; Android returns the same
        // SharedPreferences object for the same name within a process.
        return PrefUtils.getPrefs(AppContextHolder.getContext());
    }

    public boolean getBoolean(String key, boolean defValue)
    {
        // A key stored with another type makes these getters throw ClassCastException, for example
        // reading TEMP_SETTING, which is stored as an int, through getLong.
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value)
    {
        prefs().edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue)
    {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value)
    {
        prefs().edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue)
    {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value)
    {
        prefs().edit().putString(key, value).apply();
    }

    public boolean isProtectionEnabled()
    {
        // Off until set. The switches below for the history and clipboard checks, boost, clean,
        // notify, security and auto scan default to on instead.
        return getBoolean(PROTECTION_ENABLED, false);
    }

    public void setProtectionEnabled(boolean enabled)
    {
        putBoolean(PROTECTION_ENABLED, enabled);
    }

    public boolean isScanning()
    {
        return getBoolean(SCANNING, false);
    }

    /**
     * The device counts as activated once the risk warning was dismissed.
     */
    public boolean isActivated()
    {
        // Reads the key that setRiskWarningDismissed writes, defaulting to false.
        return getBoolean(RISK_WARNING_DISMISSED, false);
    }

    public void setRiskWarningDismissed(boolean dismissed)
    {
        putBoolean(RISK_WARNING_DISMISSED, dismissed);
    }

    public int getSavedCount()
    {
        // Stored as an int, unlike the time values, which are longs.
        return prefs().getInt(SAVED_COUNT, 0);
    }

    public boolean isBrowserHistoryCheckEnabled()
    {
        return getBoolean(BROWSER_HISTORY_CHECK, true);
    }

    public boolean isSearchHistoryCheckEnabled()
    {
        return getBoolean(SEARCH_HISTORY_CHECK, true);
    }

    public boolean isClipboardCheckEnabled()
    {
        return getBoolean(CLIPBOARD_CHECK, true);
    }

    public boolean isBoostEnabled()
    {
        return getBoolean(BOOST_ENABLED, true);
    }

    public boolean isCleanEnabled()
    {
        return getBoolean(CLEAN_ENABLED, true);
    }

    public boolean isNotifyEnabled()
    {
        return getBoolean(NOTIFY_ENABLED, true);
    }

    public void setNotifyEnabled(boolean enabled)
    {
        putBoolean(NOTIFY_ENABLED, enabled);
    }

    public boolean isSecurityEnabled()
    {
        return getBoolean(SECURITY_ENABLED, true);
    }

    public boolean isAutoScanEnabled()
    {
        return getBoolean(AUTO_SCAN_ENABLED, true);
    }

    public void setAutoStartEnabled(boolean enabled)
    {
        putBoolean(AUTO_START_ENABLED, enabled);
    }

    public void setShortcutEnabled(boolean enabled)
    {
        putBoolean(SHORTCUT_ENABLED, enabled);
    }

    public void setVirusCheckEnabled(boolean enabled)
    {
        putBoolean(VIRUS_CHECK_ENABLED, enabled);
    }

    public void setTempSetting(int fc)
    {
        // fc is stored as an int under TEMP_SETTING; this class has no getter for it.
        prefs().edit().putInt(TEMP_SETTING, fc).apply();
    }

    public void setAppLockEntered(boolean entered)
    {
        putBoolean(APP_LOCK_ENTERED, entered);
    }

    public void setAppLockTipTime(long time)
    {
        putLong(APP_LOCK_TIP_TIME, time);
    }

    public boolean isAppLockEntered()
    {
        // Defaults to false, so the app-lock tip check in PermissionUtils stays open until this is
        // set.
        return getBoolean(APP_LOCK_ENTERED, false);
    }

    public long getAppLockTipTime()
    {
        // The default of 0 makes a tip time that was never set look very old.
        // PermissionUtils.shouldShowAppLockTip compares now minus 0 with a one-day interval, so
        // the tip can show at once.
        return getLong(APP_LOCK_TIP_TIME, 0);
    }

    public void setUpgradeVersion(int version)
    {
        // Stored as an int, so reading it with getLong would throw.
        prefs().edit().putInt(UPGRADE_VERSION, version).apply();
    }

    public void setAppLockGuideShownTime(long time)
    {
        // Both of these times are written with putLong, so they must be read back as longs.
        putLong(APP_LOCK_GUIDE_SHOWN_TIME, time);
    }

    public void setAppLockUsageShownTime(long time)
    {
        putLong(APP_LOCK_USAGE_SHOWN_TIME, time);
    }
}
