/*
 * Tests the app-lock service. setUp turns locking on and marks two apps, the launcher package and
 * the Wi-Fi mode as locked; it also registers that launcher as the home activity. A
 * ServiceController builds the service and delivers later intents through startCommand; intents
 * the app's receivers start are passed on by hand. A foreground change is a usage event followed
 * by firing the first scheduled check alarm. The lock screen is the single view in the window
 * manager: the tests read its title and close it by tapping its unlock control, then deliver the
 * service intent that the tap produces.
 */
package com.ralvatia.lck.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.core.AppContextHolder;
import com.core.alarm.Scheduler;
import com.ralvatia.lck.utils.PreferenceSettingUtils;
import com.tinna.bui.nupy.R;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import net.rendador.LockConstants;
import net.rendador.LockSettings;
import net.rendador.PrefUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import applock.guide.AppLockGuideActivity;

@RunWith(RobolectricTestRunner.class)
public class LockerServiceTest {

    /**
     * HOME is in the locked set yet is the launcher, so the tests can show that the home screen is
     * never covered.
     */
    static final String A = "com.example.locked", B = "com.example.other", C = "com.example.locked2", HOME = "com.example.home";

    AppContextHolder app;
    ServiceController<LockerService> controller;
    /**
     * Starts 30 s in the past and grows by 100 ms per event, so each event is newer than the one
     * before it and none lies in the future for the first 300 events.
     */
    long time = System.currentTimeMillis() - 30000;

    @Before
    public void setUp() {
        app = (AppContextHolder) RuntimeEnvironment.getApplication();
        // commit() writes the preferences at once, so the service reads locking as on with these
        // four entries locked.
        app.getSharedPreferences(LockSettings.PREFS_NAME, 0).edit().putBoolean(LockSettings.KEY_LOCK_ENABLED, true)
                .putStringSet(LockSettings.KEY_LOCKED_APPS, new HashSet<>(Arrays.asList(A, C, HOME, LockConstants.MODE_WIFI))).commit();
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = HOME;
        home.activityInfo.name = HOME + ".Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    private void start(Intent intent) {
        // Creates the service and delivers the first intent; send() later reuses the same
        // controller for each further intent.
        controller = Robolectric.buildService(LockerService.class, intent).create().startCommand(0, 1);
        idle();
    }

    private void start() {
        start(new Intent(app, LockerService.class).setAction(LockerService.SERVICE_START_ACTION));
    }

    private void send(Intent intent) {
        controller.withIntent(intent).startCommand(0, 2);
        idle();
    }

    /** Sends a system broadcast and hands the service the intent its receivers start it with. */
    private void handOn(Intent broadcast) {
        app.sendBroadcast(broadcast);
        idle();
        // If the broadcast made the receivers start nothing, getNextStartedService gives null and
        // that null is what gets sent.
        send(shadowOf(app).getNextStartedService());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The app comes to the front and the check alarm goes off. */
    private void front(String pkg) {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(pkg, time += 100, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Fires the first alarm in the list, which is expected to be the check alarm, so the check
        // sees the event just added.
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        idle();
    }

    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private String lockTitle() {
        // Exactly one window must be showing before its title is read.
        assertEquals(1, windows().size());
        return ((TextView) windows().get(0).findViewById(R.id.lock_title)).getText().toString();
    }

    /** Taps the lock screen's unlock control and hands the intent it sends to the service. */
    private void unlock(String pkg) {
        windows().get(0).findViewById(R.id.lock_unlock).performClick();
        Intent close = shadowOf(app).getNextStartedService();
        assertEquals(LockerService.CLOSE_TOPVIEW_ACTION, close.getAction());
        assertEquals(pkg, close.getStringExtra(LockConstants.EXTRA_DATA));
        send(close);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void theApplicationStartsTheServiceWhereAllowedAndItsAlarmRunsTheCheck() {
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        // This process is reported as cached, the one case where onCreate must start nothing.
        background.pid = Process.myPid();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        app.onCreate();
        assertNull(shadowOf(app).getNextStartedService());
        // In the foreground but with locking off: still no start and no alarm.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        app.getSharedPreferences(LockSettings.PREFS_NAME, 0).edit().putBoolean(LockSettings.KEY_LOCK_ENABLED, false).commit();
        app.onCreate();
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(alarms().getNextScheduledAlarm());

        // With locking on, onCreate starts the service with the start action and schedules the
        // check alarm.
        app.getSharedPreferences(LockSettings.PREFS_NAME, 0).edit().putBoolean(LockSettings.KEY_LOCK_ENABLED, true).commit();
        app.onCreate();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockerService.SERVICE_START_ACTION, started.getAction());
        assertEquals(Scheduler.CHECK_ACTION, shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getAction());
        start(started);
        front(A);
        assertEquals(A + " is locked", lockTitle());
    }

    @Test
    public void onCreateRegistersTheReceiversLoadsTheWhitelistAndSyncsWifi() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        start();
        assertTrue(PreferenceSettingUtils.getInstance().isWifiOff());
        // The screen-off receiver hands the same action on to the service as a start intent.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(Intent.ACTION_SCREEN_OFF, shadowOf(app).getNextStartedService().getAction());
        front(HOME);
        assertTrue("locked, but the home screen is whitelisted", windows().isEmpty());
    }

    @Test
    public void aLockedAppInFrontIsCoveredUntilItsUnlockControlIsTappedHomeUncoversTheLauncher() {
        start();
        front(A);
        assertEquals(A + " is locked", lockTitle());
        // The home-key dialog-close reason removes the lock screen, and the launcher that comes up
        // is not covered.
        handOn(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        front(HOME);
        assertTrue(windows().isEmpty());
        front(A);
        // Home did not count as unlocking, so A is covered again when it returns.
        assertEquals("still locked after Home", A + " is locked", lockTitle());
        unlock(A);
        // After unlocking, A stays uncovered across two further checks.
        front(A);
        front(A);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void screenOffStopsWatchingScreenOnFromTheAppWatchesAgainTheTimerRelocksAndConfigOpensTheSetup() {
        start();
        // The config action opens the lock setup guide.
        send(new Intent(LockerService.LOCKER_CONFIG_ACTION));
        assertEquals(AppLockGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        front(A);
        unlock(A);
        front(A);
        // A 5000 ms timer delay and the restart-timer extra make the unlocked app lock again after
        // five seconds.
        PrefUtils.putLong(app, PreferenceSettingUtils.KEY_TIMER_DELAY, 5000);
        send(new Intent().putExtra(LockConstants.EXTRA_DATA, LockConstants.RESTART_TIMER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        front(A);
        assertEquals(A + " is locked", lockTitle());
        unlock(A);
        front(A);

        // Screen off removes the check receiver and cancels the alarm; screen on restores both
        // receivers, and A is locked again.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Scheduler.CHECK_ACTION)));
        assertNull(alarms().getNextScheduledAlarm());
        handOn(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Scheduler.CHECK_ACTION)));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        front(A);
        assertEquals("relocked at screen off", A + " is locked", lockTitle());
    }

    @Test
    public void noLockScreenWhileACallRingsIsOffHookOrGoesOut() {
        start();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        for (String call : new String[] {"ringing", "offhook", "outgoing"}) {
            // An outgoing call comes as its own broadcast, while ringing and off-hook come through
            // a phone-state change.
            if (call.equals("outgoing")) {
                app.sendBroadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL"));
            } else {
                shadowOf(tm).setCallState(call.equals("ringing") ? TelephonyManager.CALL_STATE_RINGING : TelephonyManager.CALL_STATE_OFFHOOK);
                app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            }
            front(A);
            assertTrue(call, windows().isEmpty());
            // Switching to the launcher between rounds makes the next A come to the front again.
            front(HOME);
        }
        // Once the call state is idle, checks lock A again.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        front(A);
        assertEquals(A + " is locked", lockTitle());
    }

    @Test
    public void onDestroyResetsAndUnregistersEverything() {
        start();
        front(A);
        // Destroying must remove all three receivers, cancel the alarm and leave both stored
        // packages as empty strings.
        controller.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Scheduler.CHECK_ACTION)));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(LockerService.CLOSE_TOPVIEW_ACTION)));
        assertNull(alarms().getNextScheduledAlarm());
        assertEquals("", PreferenceSettingUtils.getInstance().getLastPackage());
        assertEquals("", PreferenceSettingUtils.getInstance().getLockedPackage());
    }

    @Test
    public void foregroundCheckLocksOnlyLockedAppsNotUnlockedSinceTheyLeftForTheWhitelist() {
        start();
        // Neither this app's own package nor B is in the locked set, so neither is covered.
        front(app.getPackageName());
        front(B);
        assertTrue(windows().isEmpty());
        front(A);
        assertEquals(A, PreferenceSettingUtils.getInstance().getLockedPackage());
        unlock(A);
        // Once A is unlocked, leaving for another app and coming back does not relock it.
        front(B);
        front(B);
        front(A);
        assertTrue("unlocked, left for another app", windows().isEmpty());
        // Going to the launcher clears the locked package, so A is covered on its next return.
        front(HOME);
        assertEquals("", PreferenceSettingUtils.getInstance().getLockedPackage());
        front(A);
        assertEquals("left for the home screen", A + " is locked", lockTitle());
    }

    @Test
    public void checkWithLockingOffLocksNothingAndAnotherLockedAppIsCoveredThoughTheCoveredOneWasJustUnlocked() {
        // restarted by the system after locking was switched off: its check locks nothing
        app.getSharedPreferences(LockSettings.PREFS_NAME, 0).edit().putBoolean(LockSettings.KEY_LOCK_ENABLED, false).commit();
        // Created without a start command and checked straight from the broadcast; with locking
        // off, nothing is covered.
        controller = Robolectric.buildService(LockerService.class).create();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(A, time += 100, UsageEvents.Event.MOVE_TO_FOREGROUND);
        app.sendBroadcast(new Intent(Scheduler.CHECK_ACTION));
        idle();
        assertTrue(windows().isEmpty());

        app.getSharedPreferences(LockSettings.PREFS_NAME, 0).edit().putBoolean(LockSettings.KEY_LOCK_ENABLED, true).commit();
        send(new Intent(LockerService.SERVICE_START_ACTION));
        front(A);
        // Unlock tapped; the check runs before the service takes the close
        windows().get(0).findViewById(R.id.lock_unlock).performClick();
        // The close has not been delivered yet, so A's lock is still up; the test expects C to be
        // covered anyway, with its own title.
        front(C);
        assertEquals(C + " is locked", lockTitle());
    }

    @Test
    public void eachModeActionShowsThatModesLockOnce() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        start();
        // Each row gives the action, the expected locked package and the title prefix; the
        // last-locked action shows the clear mode last used.
        String[][] modes = {
                {LockerService.SHOW_LAST_LOCKED_TOPVIEW_ACTION, LockConstants.MODE_CLEAR, "App cleaning"},
                {LockerService.SHOW_TOPVIEW_BLUETOOTH_ACTION, LockConstants.MODE_BLUETOOTH, "Bluetooth"},
                {LockerService.SHOW_TOPVIEW_CLEAR_ACTION, LockConstants.MODE_CLEAR, "App cleaning"},
                {LockerService.SHOW_TOPVIEW_RECENT_ACTION, LockConstants.MODE_RECENT, "Recent apps"}};
        for (String[] mode : modes) {
            send(new Intent(mode[0]));
            assertEquals(mode[2] + " is locked", lockTitle());
            assertEquals(mode[1], PreferenceSettingUtils.getInstance().getLockedPackage());
            View lock = windows().get(0);
            // Sending the same mode action again keeps the very same view instead of adding a
            // second lock screen.
            if (!mode[0].equals(LockerService.SHOW_LAST_LOCKED_TOPVIEW_ACTION)) {
                send(new Intent(mode[0]));
                assertSame(mode[0], lock, windows().get(0));
            }
            unlock(mode[1]);
            // Reset between modes so each one locks afresh.
            LockSettings.getInstance().reset();
        }
        // wifi turned on while wifi is locked: its lock; unlocked, wifi stays on, dismissed by Home, it goes back off
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi-enabled state extra is what makes this broadcast count as Wi-Fi being turned
        // on.
        Intent wifiOn = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
        wifi.setWifiEnabled(true);
        handOn(wifiOn);
        assertEquals("Wi-Fi is locked", lockTitle());
        unlock(LockConstants.MODE_WIFI);
        assertTrue(wifi.isWifiEnabled());
        LockSettings.getInstance().reset();
        handOn(wifiOn);
        assertEquals("Wi-Fi is locked", lockTitle());
        handOn(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(windows().isEmpty());
        assertFalse(wifi.isWifiEnabled());
    }
}
