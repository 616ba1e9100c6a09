/*
 * Instance and static methods alike only log under the StatsReporter tag; the shared instance
 * holds no state.
 */
package net.rendador;

import android.util.Log;

/**
 * Stand-in for the analytics service: every event and value is only written to the log.
 */
public class StatsReporter
{
    private static final String TAG = "StatsReporter";
    private static final StatsReporter instance = new StatsReporter();

    public static StatsReporter getInstance()
    {
        return instance;
    }

    public void setValue(String key, String value)
    {
        Log.i(TAG, "set " + key + "=" + value);
    }

    public void addValue(String key, String value)
    {
        Log.i(TAG, "add " + key + "=" + value);
    }

    public void reportEvent(String event)
    {
        Log.i(TAG, "event " + event);
    }

    public static void reportBlocked(String type, String id)
    {
        Log.i(TAG, "blocked " + type + " " + id);
    }

    public static void reportScreenAdShow()
    {
        Log.i(TAG, "screen ad show");
    }

    public static void reportSidebarClick(String item)
    {
        Log.i(TAG, "sidebar click " + item);
    }

    public static void reportAppLockTipShow(String value)
    {
        Log.i(TAG, "app lock tip show " + value);
    }

    public static void reportAppLockTipClick(String value)
    {
        Log.i(TAG, "app lock tip click " + value);
    }
}
