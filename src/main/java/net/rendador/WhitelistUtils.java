package net.rendador;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps that are never locked (this app and the home screens) and the lock check for the rest.
 */
public class WhitelistUtils
{
    public static List<String> getWhitelist(Context context)
    {
        List<String> packages = new ArrayList<>();
        packages.add(context.getPackageName());
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0))
        {
            packages.add(info.activityInfo.packageName);
        }
        return packages;
    }

    public static boolean isLockable(String pkg)
    {
        return LockSettings.getInstance().isLockedApp(pkg);
    }

    /**
     * The wifi and bluetooth switches sit in the notification shade: close it so that the lock
     * shows. From Android 12 on the system no longer takes this broadcast from apps.
     */
    public static void prepareTopView(Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
        {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }
}
