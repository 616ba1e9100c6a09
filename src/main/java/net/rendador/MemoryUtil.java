package net.rendador;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The memory that is free now.
 */
public class MemoryUtil
{
    /**
     * Available memory in bytes.
     */
    public static long getAvailableMemory(Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.availMem;
    }
}
