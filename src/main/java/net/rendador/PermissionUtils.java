package net.rendador;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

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
     * Usage access exists as a grant from API 21 on.
     */
    public static boolean isCheckRequired(Context context)
    {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isPermissionGranted(Context context)
    {
        return UsageAccessHelper.hasPermission(context);
    }

    /**
     * Opens the usage access settings for a result with requestCode and runs check on the handler
     * 500 ms later; check polls the grant from then on. A tip that is not empty shows as a toast.
     */
    public static void startPermissionWait(Activity activity, String tip, Handler handler, Runnable check, int requestCode)
    {
        activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), requestCode);
        if (!TextUtils.isEmpty(tip))
        {
            Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
        }
        handler.postDelayed(check, 500);
    }

    /**
     * A byte count in B, KB, MB or GB (steps of 1024), with one decimal above bytes.
     */
    public static String formatSize(long size)
    {
        if (size < 1024)
        {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1)
        {
            value /= 1024;
            unit++;
        }
        return String.format("%.1f %s", value, units[unit]);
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
