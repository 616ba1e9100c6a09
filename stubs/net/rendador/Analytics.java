package net.rendador;

import android.util.Log;

/**
 * Stand-in for the analytics service: every event is only written to the log.
 */
public class Analytics
{
    private static final String TAG = "Analytics";
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance()
    {
        return instance;
    }

    public void logEvent(String category, String event)
    {
        Log.i(TAG, category + " " + event);
    }
}
