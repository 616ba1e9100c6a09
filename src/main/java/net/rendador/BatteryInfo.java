package net.rendador;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The battery level, read from the system's sticky battery status.
 */
public class BatteryInfo
{
    Context context;

    private BatteryInfo(Context context)
    {
        this.context = context.getApplicationContext();
    }

    /**
     * A new reader each call: it holds only the context, and reads the status on each getLevel.
     */
    public static BatteryInfo getInstance(Context context)
    {
        return new BatteryInfo(context);
    }

    /**
     * The level as a fraction of a full battery, 0 to 1; 0 while the system has sent no status.
     */
    public float getLevel()
    {
        Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (status == null)
        {
            return 0;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return level / (float) scale;
    }
}
