/*
 * A single shared instance that cancels the notification of one threat.
 */
package net.rendador;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The notifications about found threats, one per threat, tagged with its id.
 */
public class ThreatNotifier
{
    /**
     * Every threat notification shares this id; only the tag tells them apart.
     */
    private static final int NOTIFICATION_ID = 1;
    private static ThreatNotifier instance;
    private final Context context;

    private ThreatNotifier(Context context)
    {
        // Keeps the application context, so the lasting instance holds on to no screen.
        this.context = context.getApplicationContext();
    }

    public static synchronized ThreatNotifier getInstance(Context context)
    {
        // Only the first call's context is used; later callers get the same instance whatever
        // context they pass.
        if (instance == null)
        {
            instance = new ThreatNotifier(context);
        }
        return instance;
    }

    public void remove(String id)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels just the notification with this tag and this id.
        manager.cancel(id, NOTIFICATION_ID);
    }
}
