package net.rendador;

import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK: no ad is ever ready or loaded, so every request ends in onAdFailed.
 */
public class AdManager
{
    public static final int ERROR_NO_FILL = 1;
    private static final String NO_AD = "no ad";

    private static final AdManager instance = new AdManager();

    public static AdManager getInstance()
    {
        return instance;
    }

    public void loadNativeAd(String slot, ViewGroup container, int layoutRes, int width, int height, AdListener<AdItem> listener, boolean autoShow)
    {
        listener.onAdFailed(new AdItem(slot), ERROR_NO_FILL, NO_AD, null);
    }

    public boolean isAdReady(String slot)
    {
        return false;
    }

    public void showFullScreenAd(String slot, int layoutRes, AdListener<AdItem> listener)
    {
        if (listener != null)
        {
            listener.onAdFailed(new AdItem(slot), ERROR_NO_FILL, NO_AD, null);
        }
    }
}
