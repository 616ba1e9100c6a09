package net.rendador;

import android.content.Context;

import app.core.AppContextHolder;

/**
 * This app's context and package, and the app the lock service last saw in front.
 */
public class AppInfo
{
    private static final AppInfo instance = new AppInfo();

    private String foregroundPackage = "";

    public static AppInfo getInstance()
    {
        return instance;
    }

    public Context getContext()
    {
        return AppContextHolder.getContext();
    }

    public String getPackageName()
    {
        return getContext().getPackageName();
    }

    public void setForegroundPackage(String pkg)
    {
        foregroundPackage = pkg;
    }

    /**
     * A locked app was left for the home screen or this app: it locks again.
     */
    public void onPackageLeft(String pkg)
    {
        LockSettings.getInstance().relock(pkg);
    }
}
