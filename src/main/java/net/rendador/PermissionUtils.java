package net.rendador;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Permission checks and requests that the screens and the scan engine share.
 */
public class PermissionUtils
{
    static final String APP_LOCK_TIP_INTERVAL = "app_lock_tip_interval";

    /**
     * Overlay permission exists as a separate grant from API 23 on.
     */
    public static boolean isOverlayCheckNeeded(Context context)
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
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
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isPermissionGranted(Context context)
    {
        return UsageAccessHelper.hasPermission(context);
    }

    /**
     * Opens the usage access settings for a result with requestCode and runs check on the handler
     * 500 ms later; check polls the grant from then on.
     */
    public static void startPermissionWait(Activity activity, String tip, Handler handler, Runnable check, int requestCode)
    {
        activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), requestCode);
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

    /**
     * The permission tips' timing: the app-lock tip comes back a day after it was last answered.
     */
    public static Map<String, Long> getDefaultConfig()
    {
        Map<String, Long> config = new HashMap<>();
        config.put(APP_LOCK_TIP_INTERVAL, DateUtils.DAY_IN_MILLIS);
        return config;
    }

    public static void applyConfig(Context context, Map<String, Long> config)
    {
        for (Map.Entry<String, Long> entry : config.entrySet())
        {
            PrefUtils.putLong(context, entry.getKey(), entry.getValue());
        }
    }

    /**
     * The app-lock tip shows until app lock was entered, at most once per configured interval.
     */
    public static boolean shouldShowAppLockTip(Context context)
    {
        long interval = PrefUtils.getLong(context, APP_LOCK_TIP_INTERVAL, getDefaultConfig().get(APP_LOCK_TIP_INTERVAL));
        return !ProtectionService.getInstance().isAppLockEntered()
                && System.currentTimeMillis() - ProtectionService.getInstance().getAppLockTipTime() > interval;
    }

    /**
     * Offers the text, followed by the link when there is one, to the apps that can send it.
     */
    public static void share(Activity activity, String text, String link, String title, String subject, String chooserTitle)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, link.isEmpty() ? text : text + " " + link);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
