package net.rendador;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;

/**
 * Permission checks and requests that the screens and the scan engine share.
 */
public class PermissionUtils
{
    /**
     * Overlay permission exists as a separate grant from API 23 on.
     */
    public static boolean isOverlayCheckNeeded(Context context)
    {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean hasOverlayPermission(Context context)
    {
        return Settings.canDrawOverlays(context);
    }

    /**
     * The app's launcher icon, or the system's default icon when the package is not installed.
     */
    public static Drawable getAppIcon(Context context, String packageName)
    {
        PackageManager pm = context.getPackageManager();
        try
        {
            return pm.getApplicationIcon(packageName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return pm.getDefaultActivityIcon();
        }
    }
}
