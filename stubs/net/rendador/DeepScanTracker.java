package net.rendador;

import android.util.Log;

/**
 * Stand-in for the deep scan analytics: the event is only written to the log.
 */
public class DeepScanTracker
{
    private static final String TAG = "DeepScanTracker";

    public static void trackComplete()
    {
        Log.i(TAG, "deep scan complete");
    }
}
