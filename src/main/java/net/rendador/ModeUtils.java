package net.rendador;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

/**
 * The radios that the wifi and bluetooth locks switch, and when the lock service refreshes.
 */
public class ModeUtils
{
    public static void setWifiEnabled(Context context, boolean enabled)
    {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null)
        {
            wifiManager.setWifiEnabled(enabled);
        }
    }

    public static void setBluetoothEnabled(Context context, boolean enabled)
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
        {
            return;
        }
        if (enabled)
        {
            adapter.enable();
        }
        else
        {
            adapter.disable();
        }
    }

    /**
     * The service watches only while the screen is on, so only then does it refresh.
     */
    public static boolean needsRefresh(Context context)
    {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }
}
