/*
 * Starts and cancels a repeating broadcast alarm; both go through operation, so an alarm is
 * identified only by its action within this package.
 */
package com.core.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * A repeating alarm that broadcasts an action to this app's receivers.
 */
public class Scheduler {

    public static final String CHECK_ACTION = "com.core.alarm.action.CHECK";

    public static void start(Context context, String action, long interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device; the first broadcast comes one interval from
        // now, then one every interval.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, operation(context, action));
    }

    public static void cancel(Context context, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(operation(context, action));
    }

    private static PendingIntent operation(Context context, String action) {
        // The same action, package, request code 0 and no extras give an equal PendingIntent,
        // which is how cancel finds the alarm that start set; FLAG_UPDATE_CURRENT reuses it
        // instead of making a second.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
