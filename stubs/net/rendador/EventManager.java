package net.rendador;

import android.util.Log;

/**
 * Stand-in for the ad SDK's preloader behind the lock screen: no ad is ever ready, so a preload
 * only logs the request.
 */
public class EventManager
{
    private static final EventManager instance = new EventManager();

    public static EventManager getInstance()
    {
        return instance;
    }

    public void preload(String id)
    {
        Log.i("EventManager", "preload " + id + ": no ad");
    }
}
