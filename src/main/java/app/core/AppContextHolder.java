package app.core;

import android.app.Application;
import android.content.Context;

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
    }

    /**
     * Ads run only through the ad stand-in, which never has one; the switch itself is on.
     */
    public boolean isAdEnabled() {
        return true;
    }
}
