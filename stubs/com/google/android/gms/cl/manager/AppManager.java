package com.google.android.gms.cl.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.core.AppContextHolder;

/**
 * Small working replacement for the cleaning SDK's app manager, over ActivityManager and
 * PackageManager.
 */
public class AppManager {

    /**
     * Closes the app's background processes.
     */
    public static void killApp(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(packageName);
    }

    /**
     * True for an app installed on the system image; a package that is not installed counts as
     * system, so it is never offered for closing.
     */
    public static boolean isSystemApp(String packageName) {
        try {
            ApplicationInfo info = AppContextHolder.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
