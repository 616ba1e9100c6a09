package net.rendador;

import android.content.Context;
import android.content.pm.PackageManager;

import app.core.AppContextHolder;

/**
 * Stand-in for the update server: the latest version is the one RemoteConfig's config names
 * (none by default), so there is no update unless that value is newer than the installed version.
 */
public class UpgradeManager
{
    static final String LATEST_VERSION = "latest_version";
    static final String TIP_ENABLED = "upgrade_tip_enabled";
    static final String TIP_TIME = "upgrade_tip_time";
    // The update tip shows at most once a day.
    static final long TIP_INTERVAL = 24 * 60 * 60 * 1000L;

    private static final UpgradeManager instance = new UpgradeManager();

    public static UpgradeManager getInstance(Context context)
    {
        return instance;
    }

    public int getLatestVersion()
    {
        String version = RemoteConfig.getInstance().getConfig().getString(LATEST_VERSION);
        return version.isEmpty() ? 0 : Integer.parseInt(version);
    }

    public boolean hasUpdate()
    {
        Context context = AppContextHolder.getContext();
        try
        {
            return getLatestVersion() > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * The remote switch of the update tip; on unless the config turns it off.
     */
    public boolean isTipEnabled()
    {
        return !"false".equals(RemoteConfig.getInstance().getConfig().getString(TIP_ENABLED));
    }

    public boolean isTipDue()
    {
        return System.currentTimeMillis() - ProtectionService.getInstance().getLong(TIP_TIME, 0) > TIP_INTERVAL;
    }

    public void setTipTime(long time)
    {
        ProtectionService.getInstance().putLong(TIP_TIME, time);
    }
}
