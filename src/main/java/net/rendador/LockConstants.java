package net.rendador;

import com.core.alarm.Scheduler;

/**
 * Names the lock service shares: the mode locks (they stand in the locked apps like packages), the
 * check alarm, the intent extra and the timer restart.
 */
public class LockConstants
{
    public static final String MODE_WIFI = "mode.wifi";
    public static final String MODE_BLUETOOTH = "mode.bluetooth";
    public static final String MODE_RECENT = "mode.recent";
    public static final String MODE_CLEAR = "mode.clear";

    public static final String ALARM_ACTION = Scheduler.CHECK_ACTION;
    public static final String EXTRA_DATA = "extra_data";
    public static final String RESTART_TIMER = "restart_timer";
    public static final String PRELOAD_ID = "locker_preload";
}
