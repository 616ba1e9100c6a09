package net.rendador;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/**
 * Whether the system lets this app start a service now.
 */
public class DeviceUtils
{
    /**
     * From Android 8 on, an app in the background may not start a service.
     */
    public static boolean isRestricted(Context context)
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * The app is in use or shows a window, so the system allows the start.
     */
    public static boolean isPermitted(Context context)
    {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE;
    }
}
