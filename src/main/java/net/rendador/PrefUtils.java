/*
 * Thin static accessors over one private SharedPreferences file named by PREFS_NAME; each call
 * fetches the file again.
 */
package net.rendador;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences file; ProtectionService reads and writes the same file.
 */
public class PrefUtils
{
    public static final String PREFS_NAME = "app_prefs";

    public static SharedPreferences getPrefs(Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key)
    {
        // A missing key reads as null here, while the other getters take their default from the
        // caller.
        return getPrefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value)
    {
        // apply queues the disk write and returns at once. The value can be read back immediately
        // but may not be on disk yet.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue)
    {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value)
    {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue)
    {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value)
    {
        // Unlike the other writes, commit writes synchronously on the calling thread and returns
        // whether it succeeded.
        return getPrefs(context).edit().putBoolean(key, value).commit();
    }
}
