package net.rendador;

import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK: no ad is ever ready or loaded, so a native ad request ends in
 * onAdFailed and a full-screen ad shows nothing.
 */
public class AdManager
{
    private static final int ERROR_NO_FILL = 1;
    private static final String NO_AD = "no ad";

    private static final AdManager instance = new AdManager();

    public static AdManager getInstance()
    {
        return instance;
    }

    public void loadNativeAd(String slot, ViewGroup container, int layoutRes, int width, int height, AdListener<AdItem> listener, boolean autoShow)
    {
        listener.onAdFailed(new AdItem(), ERROR_NO_FILL, NO_AD, null);
    }

    public boolean isAdReady(String slot)
    {
        return false;
    }

    public void showFullScreenAd(String slot, int layoutRes, AdListener<AdItem> listener)
    {
    }
}
