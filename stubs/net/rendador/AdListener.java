package net.rendador;

/**
 * Stand-in for the ad SDK's listener: callers override the callbacks they need.
 */
public abstract class AdListener<T>
{
    public void onAdShown(T ad)
    {
    }

    public void onAdFailed(T ad, int errCode, String msg, Object errObject)
    {
    }

    public void onAdLoaded(T ad)
    {
    }

    public void onAdClicked(T ad)
    {
    }
}
