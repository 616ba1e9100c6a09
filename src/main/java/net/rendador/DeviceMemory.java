/*
 * Reads total RAM from the activity manager's memory info, through the app-wide context that
 * AppContextHolder gives.
 */
package net.rendador;

import android.app.ActivityManager;
import android.content.Context;

import app.core.AppContextHolder;

/**
 * The device's memory size.
 */
public class DeviceMemory
{
    /**
     * Total memory in bytes.
     */
    public static long getTotalMemory()
    {
        ActivityManager manager = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Fills the passed object in place, so totalMem is read from it afterwards.
        manager.getMemoryInfo(info);
        return info.totalMem;
    }
}
