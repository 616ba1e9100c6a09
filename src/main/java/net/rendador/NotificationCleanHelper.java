package net.rendador;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.valbelix.sty.constant.Constant;

/**
 * Notification access, and the clean that NotificationCleanService does with it.
 */
public class NotificationCleanHelper
{
    public static boolean isAccessGranted(Context context)
    {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * Clears all notifications and opens the result screen; false while the system has not
     * connected the listener.
     */
    public static boolean startClean(Context context, String source, String resultActivity)
    {
        NotificationCleanService service = NotificationCleanService.connected;
        if (service == null)
        {
            return false;
        }
        service.cancelAllNotifications();
        Intent intent = new Intent();
        intent.setClassName(context, resultActivity);
        intent.putExtra(Constant.ProcessKey.ProcessTypeSource, source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static void requestAccess(Activity activity)
    {
        activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }
}
