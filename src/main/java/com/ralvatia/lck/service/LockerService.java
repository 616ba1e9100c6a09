/*
 * Runs a started, unbound service that watches which app is in the foreground and raises a lock
 * overlay over apps that need it. A repeating Scheduler alarm broadcasts CHECK_ACTION, which
 * actionReceiver turns into handler message 4. onForegroundChanged then compares the foreground
 * package with the stored last and locked packages, and when a lock is needed, lockPackage queues
 * message 3 so that onLockMessage shows the overlay through OverlayManager. Commands arriving
 * through onStartCommand can also force lock screens for the clear, recent, Wi-Fi and Bluetooth
 * modes, or close the overlay. State is shared through atomic fields, the PreferenceSettingUtils
 * store and the handler queue. startMonitoring, shutdown and reset register receivers and schedule
 * or cancel the check alarm together.
 */
package com.ralvatia.lck.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralvatia.lck.utils.PreferenceSettingUtils;
import com.core.alarm.Scheduler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.rendador.ForegroundUtils;
import net.rendador.AppInfo;
import net.rendador.ServiceHelper;
import net.rendador.EventManager;
import net.rendador.TimerManager;
import net.rendador.LockSettings;
import net.rendador.LockConstants;
import net.rendador.ModeUtils;
import net.rendador.WhitelistUtils;
import net.rendador.DeviceUtils;
import net.rendador.OverlayManager;

import receiver.StatusReceiver;

public class LockerService extends Service {


    /**
     * Built from the package name repeated twice plus ".SERVICE_START", unlike the other actions,
     * so senders must use this constant rather than composing the string; onStartCommand treats it
     * as a full reset and reload.
     */
    public static final String SERVICE_START_ACTION = AppInfo.getInstance().getPackageName() + AppInfo.getInstance().getPackageName() + ".SERVICE_START";
    public static final String LOCKER_CONFIG_ACTION = AppInfo.getInstance().getPackageName() + ".LOCKER_CONFIG_ACTION";
    /**
     * Handled in two steps: onStartCommand rebroadcasts it, and closeReceiver then clears the
     * locked mode and dismisses the overlay.
     */
    public static final String CLOSE_TOPVIEW_ACTION = AppInfo.getInstance().getPackageName() + ".CLOSE_TOPVIEW_ACTION";

    public static final String SHOW_LAST_LOCKED_TOPVIEW_ACTION = AppInfo.getInstance().getPackageName() + ".SHOW_LAST_LOCKED_TOPVIEW_ACTION";
    public static final String SHOW_TOPVIEW_WIFI_ACTION = AppInfo.getInstance().getPackageName() + ".SHOW_TOPVIEW_WIFI_ACTION";
    public static final String SHOW_TOPVIEW_CLEAR_ACTION = AppInfo.getInstance().getPackageName() + ".SHOW_TOPVIEW_CLEAR_ACTION";
    public static final String SHOW_TOPVIEW_BLUETOOTH_ACTION = AppInfo.getInstance().getPackageName() + ".SHOW_TOPVIEW_BLUTEETH_ACTION";
    public static final String SHOW_TOPVIEW_RECENT_ACTION = AppInfo.getInstance().getPackageName() + ".SHOW_TOPVIEW_RECENT_ACTION";
    public static final String PRELOAD_AD_ACTION = AppInfo.getInstance().getPackageName() + ".PRELOAD_AD_ACTION";

    public static final String FIND_PKG_ACTION = AppInfo.getInstance().getPackageName() + ".FIND_PKG";


    /**
     * Set in onCreate and cleared in onDestroy, so isRunning can tell whether an instance exists
     * without keeping it alive.
     */
    private static WeakReference<LockerService> instance = null;
    /**
     * Used as a set of package names, with values always empty strings, and replaced wholesale by
     * loadWhitelist; foreground apps found here clear the lock state instead of being locked.
     */
    private Map<String, String> whitelist = new HashMap<>();
    /**
     * Package most recently queued by lockPackage; onLockMessage shows the overlay only if it
     * still equals lockedPkg.
     */
    private AtomicReference<String> pendingPkg = new AtomicReference<>("");
    /**
     * Latest lock target, either a foreground package or a mode constant such as MODE_CLEAR; each
     * check and command overwrites it, which lets a stale queued lock be dropped.
     */
    private AtomicReference<String> lockedPkg = new AtomicReference<>("");
    /**
     * Set by commands that raise or close an overlay themselves; onForegroundChanged consumes it
     * on its next run and returns, so exactly one poll is ignored.
     */
    private AtomicBoolean suppressCheck = new AtomicBoolean(false); // 跳过下一次前台应用检查
    /**
     * Guards registerSystemReceivers and stopMonitoring so the four receivers are registered and
     * unregistered as one group and never twice.
     */
    private AtomicBoolean receiversRegistered = new AtomicBoolean(false);
    /**
     * True between startMonitoring and shutdown; while set, loadWhitelist does nothing, so the
     * whitelist is read once per monitoring session.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    //屏幕和锁屏等接收器
    StatusReceiver statusReceiver;



    /**
     * Turns each CHECK_ACTION alarm broadcast into message 4 so the foreground check runs on the
     * main looper rather than inside the receiver.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (Scheduler.CHECK_ACTION.equalsIgnoreCase(action))
                    handler.sendEmptyMessage(4);

            }
        }
    };

    /**
     * Each case first removes queued copies of its own message, so a burst of requests collapses
     * into one run. Messages sent for the same time are handled in send order, so a dismiss (1)
     * posted before a lock (3) runs first.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1: // 关闭锁屏界面
                    removeMessages(1);
                    OverlayManager.getInstance().dismiss();
                    break;

                case 3:  //显示锁屏界面
                    removeMessages(3);
                    onLockMessage();
                    break;

                case 4:  //界面切换
                    removeMessages(4);
                    onForegroundChanged();
                    break;
            }
        }
    };

    /**
     * Starts in the allowed state; isLockRequired consults it so no lock is raised while a call is
     * active.
     */
    private PhoneStateReceiver phoneReceiver = new PhoneStateReceiver();

    /**
     * Registered only for CLOSE_TOPVIEW_ACTION. The stored locked package doubles as a mode
     * marker: in Wi-Fi or Bluetooth mode with the matching off flag set, the radio is switched off
     * before the marker is cleared and the overlay dismissed.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                String mode = PreferenceSettingUtils.getInstance().getLockedPackage();
                if (LockConstants.MODE_WIFI.equalsIgnoreCase(mode) && PreferenceSettingUtils.getInstance().isWifiOff()) { //若当前是 wifi锁
                    //关闭 wifi
                    ModeUtils.setWifiEnabled(AppInfo.getInstance().getContext(), false);
                    PreferenceSettingUtils.getInstance().setWifiOff(true);
                } else if (LockConstants.MODE_BLUETOOTH.equalsIgnoreCase(mode) && PreferenceSettingUtils.getInstance().isBluetoothOff()) { //关闭蓝牙
                    ModeUtils.setBluetoothEnabled(AppInfo.getInstance().getContext(), false);
                }
                PreferenceSettingUtils.getInstance().setLockedPackage("");
                dismissLockScreen();
            }
        }
    };


    //取消接收
    private void stopMonitoring() {
        // Clearing the flag first lets registerSystemReceivers register the whole group again
        // afterwards.
        if (receiversRegistered.get()) {
            receiversRegistered.set(false);
            unregisterReceiver(statusReceiver);
            unregisterPhoneReceiver();
            unregisterCloseReceiver();
            unregisterActionReceiver();

        }
    }

    /**
     * Outgoing-call and phone-state broadcasts feed PhoneStateReceiver's allowed flag.
     */
    private void registerPhoneReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        filter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneReceiver, filter);
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Scheduler.CHECK_ACTION);
        registerReceiver(actionReceiver, filter);
    }

    /**
     * Example: the foreground moves from A to B, B is not whitelisted, and the stored last package
     * is A. lockedPkg and the last package both become B. Unless the locked marker already equals
     * B, any showing overlay is dismissed, and if B needs a lock and is not unlocked,
     * lockPackage(B) queues the overlay. The next poll with B still in front stops at the
     * last-package check.
     */
    private void onForegroundChanged() {
        // An empty locked-app list means nothing to guard; a null list does not stop the check.
        if (LockSettings.getInstance().getLockedApps() != null && LockSettings.getInstance().getLockedApps().size() == 0)
            return;
        String pkg = ForegroundUtils.getForegroundPackage();
        // The skip flag is consumed before any other test, so the poll right after a
        // command-driven overlay leaves all state untouched.
        if (suppressCheck.get()) {
            suppressCheck.set(false);
            return;
        }
        // TextUtils.isEmpty treats null as empty, so nothing runs before init sets ownPackage, and
        // the app's own screens never trigger a lock.
        if (TextUtils.isEmpty(ownPackage) || ownPackage.equalsIgnoreCase(pkg) || TextUtils.isEmpty(pkg))
            return;
        lockedPkg.set(pkg);
        String lastPkg = PreferenceSettingUtils.getInstance().getLastPackage();
        // Same app as on the last poll: no transition, so nothing changes.
        if (pkg.equalsIgnoreCase(lastPkg))
            return;
        boolean inWhitelist = whitelist.containsKey(lockedPkg.get());
        // Entering a whitelisted app clears the lock marker; if the app just left was a locked
        // one, AppInfo is told it was left.
        if (inWhitelist) {
            PreferenceSettingUtils.getInstance().setLockedPackage("");
            if (LockSettings.getInstance().isLockedApp(lastPkg))
                AppInfo.getInstance().onPackageLeft(lastPkg);
        }

        PreferenceSettingUtils.getInstance().setLastPackage(pkg);
        String curPkg = PreferenceSettingUtils.getInstance().getLockedPackage();

        if (inWhitelist) {
            AppInfo.getInstance().setForegroundPackage(lockedPkg.get());
        } else {
            // Stops if the overlay is already locked on this package, or if lockedPkg has changed
            // since it was set above.
            if (pkg.equalsIgnoreCase(curPkg) || !pkg.equalsIgnoreCase(lockedPkg.get()))
                return;

            if (!lockedPkg.get().equalsIgnoreCase(ownPackage)) {
                // An overlay left over from the previous app is dismissed before the new app is
                // evaluated.
                if (OverlayManager.getInstance().isShowing())
                    dismissLockScreen();
            }

            AppInfo.getInstance().setForegroundPackage(lockedPkg.get());
            // Locks only when the phone is idle, locking is active, WhitelistUtils marks the
            // package lockable, and LockSettings has not already unlocked it.
            if (isLockRequired(lockedPkg.get())) {
                if (!LockSettings.getInstance().isUnlocked(lockedPkg.get()))
                    lockPackage(lockedPkg.get());
            }
        }
    }

    /**
     * running is cleared last, so a following loadWhitelist is allowed to proceed.
     */
    private void shutdown() {
        stopMonitoring();
        Scheduler.cancel(this, LockConstants.ALARM_ACTION);
        running.set(false);
    }

    /**
     * Runs on the main thread from onCreate, so no queued foreground check can run before
     * ownPackage is assigned below.
     */
    private void init() {
        TimerManager.getInstance().init();

        OverlayManager.init(this);

        registerSystemReceivers();
        ownPackage = AppInfo.getInstance().getPackageName();
        if (LockSettings.getInstance().isLockEnabled())
            loadWhitelist();
        // Seeds the stored Wi-Fi-off flag from the current radio state.
        syncWifiState();
    }


    //重置
    private void reset() {
        // Clearing both stored packages makes the next poll treat the current foreground app as a
        // new transition; shutdown then stops receivers and the alarm.
        PreferenceSettingUtils.getInstance().setLastPackage("");
        PreferenceSettingUtils.getInstance().setLockedPackage("");
        shutdown();
    }

    /**
     * onLockMessage runs later on the main looper when message 3 is handled.
     */
    private synchronized void sendLockMessage() {
        handler.sendEmptyMessage(3);
    }

    private void registerCloseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CLOSE_TOPVIEW_ACTION);
        // From API 33 (TIRAMISU), RECEIVER_NOT_EXPORTED limits delivery to this app and the
        // system; older versions have no such argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    private void startMonitoring() {
        // Calling shutdown first keeps a repeated call from leaving duplicate registrations or
        // alarms.
        shutdown();
        registerSystemReceivers();
        Scheduler.start(this, LockConstants.ALARM_ACTION, LockSettings.getCheckInterval());
        running.set(true);
    }

    private void onScreenOn() {
        if (LockSettings.getInstance().isLockEnabled())
            loadWhitelist();

        // 600000 ms is ten minutes; onScreenOff starts the timer with the same delay.
        TimerManager.getInstance().start(600000L);
    }

    /**
     * A null list from WhitelistUtils yields an empty whitelist; the map is replaced rather than
     * cleared, and monitoring starts only when it is not already running.
     */
    private void loadWhitelist() {
        if (running.get())
            return;
        List<String> whitelistPackages = WhitelistUtils.getWhitelist(this);
        whitelist = new HashMap<>();
        if (whitelistPackages != null) {
            for (String pkg : whitelistPackages) {
                whitelist.put(pkg, "");
            }
        }
        startMonitoring();
    }

    private void unregisterCloseReceiver() {
        // unregisterReceiver throws if the receiver is not registered; the exception is printed
        // and ignored so the rest of stopMonitoring still runs.
        try {
            unregisterReceiver(closeReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onScreenOff() {
        TimerManager.getInstance().start(600000L);
        // LockSettings and the lock marker are reset, then reset() stops all receivers and the
        // alarm. Polling stays off until onStartCommand restarts it, for example on a screen-on
        // action.
        LockSettings.getInstance().reset();
        PreferenceSettingUtils.getInstance().setLockedPackage("");
        reset();
    }

    private void unregisterPhoneReceiver() {
        try {
            unregisterReceiver(phoneReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Own package name, assigned in init; empty or null until then.
     */
    private String ownPackage;

    public static void launch(Context context, String action, String lockedApp) {
        // Starts only when the device is unrestricted or permission has been granted, and locking
        // is active; the check alarm is armed here as well.
        if (!DeviceUtils.isRestricted(context) || DeviceUtils.isPermitted(context)) {
            if (LockSettings.getInstance().isActive()) {
                Intent intent = new Intent(context, LockerService.class);
                // An empty action or package leaves the intent without it; onStartCommand then
                // matches no action branch.
                if (!TextUtils.isEmpty(action))
                    intent.setAction(action);
                if (!TextUtils.isEmpty(lockedApp))
                    intent.putExtra(LockConstants.EXTRA_DATA, lockedApp);
                context.startService(intent);
                Scheduler.start(context, LockConstants.ALARM_ACTION, LockSettings.getCheckInterval());
            }
        }
    }

    private void lockPackage(String pkg) {
        // Drops any queued message 3 and records the package as last, so the next poll for the
        // same app stops at the last-package check instead of queuing it again.
        handler.removeMessages(3);
        PreferenceSettingUtils.getInstance().setLastPackage(pkg);
        pendingPkg.set(pkg);
        sendLockMessage();
    }

    private void unregisterActionReceiver() {
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports only that an instance exists and has not been collected, not whether monitoring is
     * running.
     */
    public static boolean isRunning() {
        return (instance != null && instance.get() != null);
    }

    private void syncWifiState() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            int wifiState = wifiManager.getWifiState();
            // Only the fully disabled and fully enabled states update the flag; transitional or
            // unknown states keep the stored value.
            if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                PreferenceSettingUtils.getInstance().setWifiOff(true);
            } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                PreferenceSettingUtils.getInstance().setWifiOff(false);
            }
        }
    }

    private void registerSystemReceivers() {
        if (!receiversRegistered.get()) {
            receiversRegistered.set(true);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.addAction(Intent.ACTION_BOOT_COMPLETED);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            // statusReceiver is created once and reused across registrations; priority 1000 places
            // it early among ordered-broadcast receivers.
            filter.setPriority(1000);
            if (statusReceiver == null)
                statusReceiver = new StatusReceiver();
            registerReceiver(statusReceiver, filter);
            registerActionReceiver();
            registerPhoneReceiver();
            registerCloseReceiver();
        }
    }


    private boolean isPhoneIdle() {
        return phoneReceiver.isAllowed();
    }


    private boolean isLockRequired(String pkg) {
        // All three conditions must hold for a lock.
        return (isPhoneIdle() && LockSettings.getInstance().isActive()) && WhitelistUtils.isLockable(pkg);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before init so isRunning already reports true during setup.
        instance = new WeakReference<LockerService>(this);
        init();
    }

    @Override
    public void onDestroy() {
        // reset stops receivers and the alarm before the instance reference is cleared.
        reset();
        instance = null;
        super.onDestroy();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Screen on/off and the already-locked mode cases return early and skip the timer restart
        // below. Every path returns START_STICKY, so the system may recreate the service after it
        // is killed.
        boolean restartTimer = false;
        long delay = 0;
        if (intent != null) {
            String action = intent.getAction();
            String data = intent.getStringExtra(LockConstants.EXTRA_DATA);
            if (SERVICE_START_ACTION.equalsIgnoreCase(action)) {
                resetAndLoad();
            } else {
                // For any non-start command, needsRefresh lets monitoring be re-synced with the
                // current lock settings first.
                if (ModeUtils.needsRefresh(this))
                    refreshWhitelist();
                if (LOCKER_CONFIG_ACTION.equalsIgnoreCase(action)) {
                    // Shows the config screen; the chain below still runs, though no other action
                    // matches this one.
                    showOverlay();
                }
                if (PRELOAD_AD_ACTION.equalsIgnoreCase(action)) {
                    if (LockSettings.getInstance().isActive())
                        EventManager.getInstance().preload(LockConstants.PRELOAD_ID);
                } else if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action)) { //熄灭屏幕
                    onScreenOff();
                    return Service.START_STICKY;
                } else if (Intent.ACTION_SCREEN_ON.equalsIgnoreCase(action)) { //点亮屏幕
                    onScreenOn();
                    return Service.START_STICKY;
                } else if (CLOSE_TOPVIEW_ACTION.equalsIgnoreCase(action)) { //关闭锁界面
                    // With a package extra, that package becomes the last package and the next
                    // poll is skipped, so closing the overlay over it does not immediately relock
                    // it.
                    if (!TextUtils.isEmpty(data)) {
                        PreferenceSettingUtils.getInstance().setLastPackage(data);
                        suppressCheck.set(true);
                        lockedPkg.set(data);
                    }
                    sendBroadcast(new Intent(CLOSE_TOPVIEW_ACTION));

                } else if (SHOW_TOPVIEW_CLEAR_ACTION.equalsIgnoreCase(action)) { //清理应用
                    // Putting the mode constant in lockedPkg lets onLockMessage's match succeed.
                    // If the marker already holds it, the overlay is up and nothing is queued.
                    // Unlike the Wi-Fi, Bluetooth and recent cases, the next poll is not
                    // suppressed here.
                    lockedPkg.set(LockConstants.MODE_CLEAR);
                    if (LockConstants.MODE_CLEAR.equals(PreferenceSettingUtils.getInstance().getLockedPackage())) //在清理应用模式，此时早已在清理应用上锁着了，则直接return
                        return Service.START_STICKY;
                    lockPackage(LockConstants.MODE_CLEAR);
                } else if (SHOW_LAST_LOCKED_TOPVIEW_ACTION.equalsIgnoreCase(action)) {
                    // This case always relocks: a showing overlay is dismissed first, with message
                    // 1 queued ahead of message 3, and then the clear-mode overlay is queued.
                    if (OverlayManager.getInstance().isShowing())
                        dismissLockScreen();
                    suppressCheck.set(true);
                    lockedPkg.set(LockConstants.MODE_CLEAR);
                    lockPackage(LockConstants.MODE_CLEAR);
                } else if (SHOW_TOPVIEW_BLUETOOTH_ACTION.equalsIgnoreCase(action)) { //蓝牙
                    // prepareTopView is called before the already-locked check, so it runs even
                    // when the method returns early.
                    WhitelistUtils.prepareTopView(this);
                    suppressCheck.set(true);
                    lockedPkg.set(LockConstants.MODE_BLUETOOTH);
                    if (LockConstants.MODE_BLUETOOTH.equals(PreferenceSettingUtils.getInstance().getLockedPackage())) //在蓝牙模式，此时早已在蓝牙上锁着了，则直接return
                        return Service.START_STICKY;

                    lockPackage(LockConstants.MODE_BLUETOOTH);
                } else if (SHOW_TOPVIEW_RECENT_ACTION.equalsIgnoreCase(action)) {
                    suppressCheck.set(true);
                    lockedPkg.set(LockConstants.MODE_RECENT);
                    if (LockConstants.MODE_RECENT.equals(PreferenceSettingUtils.getInstance().getLockedPackage())) //在任务模式，此时早已在任务上锁着了，则直接return
                        return Service.START_STICKY;
                    lockPackage(LockConstants.MODE_RECENT);

                } else if (SHOW_TOPVIEW_WIFI_ACTION.equalsIgnoreCase(action)) { //wifi

                    WhitelistUtils.prepareTopView(this);
                    suppressCheck.set(true);
                    lockedPkg.set(LockConstants.MODE_WIFI);
                    if (LockConstants.MODE_WIFI.equals(PreferenceSettingUtils.getInstance().getLockedPackage())) //在 wifi 模式，此时早已在 wifi 上锁着了，则直接return
                        return Service.START_STICKY;

                    lockPackage(LockConstants.MODE_WIFI);
                }
                // Restarts the timer with the stored delay; only reached on paths that did not
                // return above.
                if (LockConstants.RESTART_TIMER.equals(data)) {
                    restartTimer = true;
                    delay = PreferenceSettingUtils.getInstance().getTimerDelay();

                }
            }

            if (restartTimer)
                TimerManager.getInstance().start(delay);
        }
        return Service.START_STICKY;
    }

    //重置
    void resetAndLoad() {
        // reset clears running, which lets loadWhitelist reload the list and start monitoring when
        // locking is enabled.
        reset();
        if (LockSettings.getInstance().isLockEnabled())
            loadWhitelist();
    }


    //刷新状态
    void refreshWhitelist() {
        // Enabled with an empty locked-app list stops everything. A non-empty or null list
        // reloads, which does nothing while already running. Disabled stops everything.
        if (LockSettings.getInstance().isLockEnabled()) {
            if (LockSettings.getInstance().getLockedApps() != null && LockSettings.getInstance().getLockedApps().size() == 0)
                reset();
            else
                loadWhitelist();
        } else {
            reset();
        }

    }


    /**
     * allowed turns false for an outgoing call, ringing or off-hook, and true again only when the
     * call state returns to idle. The private constructor means only LockerService creates it.
     */
    static class PhoneStateReceiver extends BroadcastReceiver {

        private boolean allowed = true;

        private PhoneStateReceiver() {
        }

        public boolean isAllowed() {
            return allowed;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                //呼出电话
                allowed = false;
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
                int callState = tm.getCallState();
                switch (callState) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        allowed = false;
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        allowed = true;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        allowed = false;
                        break;
                }
            }
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    void showOverlay() {
        ServiceHelper.showConfig(this);
    }


    void onLockMessage() {
        // Applies the same Wi-Fi/Bluetooth mode handling as closeReceiver. It then shows the
        // overlay only if lockedPkg still matches the queued package, passing whether LockSettings
        // already reports it unlocked. Example: lockPackage(A) queues message 3, but a poll sets
        // lockedPkg to B before it runs; A no longer matches, so no overlay appears.
        String mode = PreferenceSettingUtils.getInstance().getLockedPackage();
        if (LockConstants.MODE_WIFI.equalsIgnoreCase(mode) && PreferenceSettingUtils.getInstance().isWifiOff()) { //若当前是 wifi锁
            //关闭 wifi
            ModeUtils.setWifiEnabled(AppInfo.getInstance().getContext(), false);
            PreferenceSettingUtils.getInstance().setWifiOff(true);
        } else if (LockConstants.MODE_BLUETOOTH.equalsIgnoreCase(mode) && PreferenceSettingUtils.getInstance().isBluetoothOff()) { //关闭蓝牙
            ModeUtils.setBluetoothEnabled(AppInfo.getInstance().getContext(), false);
        }
        String pkgName = pendingPkg.get();
        if (lockedPkg.get().equalsIgnoreCase(pkgName)) {
            if (LockSettings.getInstance().isUnlocked(pkgName))
                OverlayManager.getInstance().show(pkgName, null, true);
            else
                OverlayManager.getInstance().show(pkgName, null, false);
        }
    }

    public void dismissLockScreen() {
        // Posting message 1 makes the dismissal run on the main looper, after any messages already
        // queued.
        handler.sendEmptyMessage(1);
    }
}
