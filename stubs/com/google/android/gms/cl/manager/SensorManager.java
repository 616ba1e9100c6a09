package com.google.android.gms.cl.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.core.AppContextHolder;

/**
 * Small working replacement for the device-cleaning SDK's temperature reading: the device's
 * battery temperature from the sticky ACTION_BATTERY_CHANGED broadcast, in whole degrees Celsius.
 */
public class SensorManager {

    /**
     * 0 when the device has not reported a battery state.
     */
    public static int getCpuTemp() {
        Context context = AppContextHolder.getContext();
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        // Reported in tenths of a degree.
        return battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
    }
}
