package net.rendador;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's preloader: there is never an ad to load, so it only logs the request.
 */
public class PreloadManager
{
    private static final PreloadManager instance = new PreloadManager();

    public static PreloadManager getInstance(Context context)
    {
        return instance;
    }

    public void preload()
    {
        Log.i("PreloadManager", "preload: no ad");
    }
}
