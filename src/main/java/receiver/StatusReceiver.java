package receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.ralvatia.lck.service.LockerService;
import com.ralvatia.lck.utils.PreferenceSettingUtils;

import net.rendador.LockConstants;
import net.rendador.LockSettings;

/**
 * Hands the screen, wifi, bluetooth, recent-apps, home-key, boot and storage broadcasts on to LockerService
 * as the actions its onStartCommand handles.
 */
public class StatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // the wifi state is sticky: its current value arrives at registration and is no change
        if (isInitialStickyBroadcast())
            return;
        String action = intent.getAction();
        String serviceAction = null;
        if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)
                || Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            serviceAction = action;
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            serviceAction = LockerService.SERVICE_START_ACTION;
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_ENABLED && LockSettings.getInstance().isLockedApp(LockConstants.MODE_WIFI)) {
                // it was off until now: the wifi lock puts it back off
                PreferenceSettingUtils.getInstance().setWifiOff(true);
                serviceAction = LockerService.SHOW_TOPVIEW_WIFI_ACTION;
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON && LockSettings.getInstance().isLockedApp(LockConstants.MODE_BLUETOOTH)) {
                PreferenceSettingUtils.getInstance().setBluetoothOff(true);
                serviceAction = LockerService.SHOW_TOPVIEW_BLUETOOTH_ACTION;
            }
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra("reason");
            if ("recentapps".equals(reason) && LockSettings.getInstance().isLockedApp(LockConstants.MODE_RECENT))
                serviceAction = LockerService.SHOW_TOPVIEW_RECENT_ACTION;
            else if ("homekey".equals(reason)) // the home screen comes to the front: the lock closes, still locked
                serviceAction = LockerService.CLOSE_TOPVIEW_ACTION;
        }
        if (serviceAction != null)
            context.startService(new Intent(context, LockerService.class).setAction(serviceAction));
    }
}
