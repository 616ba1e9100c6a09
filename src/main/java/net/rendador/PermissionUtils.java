package net.rendador;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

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
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean hasOverlayPermission(Context context)
    {
        return Settings.canDrawOverlays(context);
    }

    /**
     * The permission tips' timing: the app-lock tip comes back a day after it was last answered.
     */
    public static Map<String, Long> getDefaultConfig()
    {
        Map<String, Long> config = new HashMap<>();
        config.put(APP_LOCK_TIP_INTERVAL, 24 * 60 * 60 * 1000L);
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
