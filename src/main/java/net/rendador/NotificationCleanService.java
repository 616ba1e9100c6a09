package net.rendador;

import android.service.notification.NotificationListenerService;

/**
 * The app's notification listener: the system connects it once notification access is granted,
 * and NotificationCleanHelper clears the notifications through it.
 */
public class NotificationCleanService extends NotificationListenerService
{
    static NotificationCleanService connected;

    @Override
    public void onListenerConnected()
    {
        super.onListenerConnected();
        connected = this;
    }

    @Override
    public void onListenerDisconnected()
    {
        connected = null;
        super.onListenerDisconnected();
    }
}
