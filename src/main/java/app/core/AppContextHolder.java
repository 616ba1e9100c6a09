package app.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralvatia.lck.service.LockerService;
import com.valbelix.sty.mgr.ScanManager;

/**
 * The app's Application: holds the process-wide context and sets up, once per process, what the
 * app needs.
 */
public class AppContextHolder extends Application {

    private static AppContextHolder instance;

    public static AppContextHolder getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ScanManager.init(this);
        LockerService.launch(this, LockerService.SERVICE_START_ACTION, null);
        // the service stops listening at screen off; screen on, which no manifest receiver can
        // hear, is handed to it from here
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LockerService.launch(context, Intent.ACTION_SCREEN_ON, null);
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    /**
     * Ads run only through the ad stand-in, which never has one; the switch itself is on.
     */
    public boolean isAdEnabled() {
        return true;
    }
}
