package net.rendador;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

/**
 * The app in front, from the system's usage events.
 */
public class ForegroundUtils
{
    private static final long EVENT_WINDOW = 60000L;

    /**
     * The package of the last activity moved to the front in the past minute, or "" if none was.
     */
    public static String getForegroundPackage()
    {
        UsageStatsManager usageStatsManager = (UsageStatsManager) AppInfo.getInstance().getContext().getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(now - EVENT_WINDOW, now);
        String pkg = "";
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent())
        {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
            {
                pkg = event.getPackageName();
            }
        }
        return pkg;
    }
}
