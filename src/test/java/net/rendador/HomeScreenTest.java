/*
 * Checks the home screen through Robolectric: sidebar entries, the scan control, the launch-ad
 * loader, and the update and app-lock tips. Each is judged by which activity an action starts,
 * what extras it carries and which dialogs show. Most tests call start(), which marks the app as
 * past its first launch and keeps the controller so lifecycle steps can be driven later. tap()
 * clicks a sidebar row and takes the next started activity, where null means nothing started.
 * RemoteConfig values are a live shared map that tests write into and resetConfig cleans up.
 * ProtectionService and preference times are set directly to pick time-based branches.
 */
package net.rendador;

import static com.valbelix.sty.constant.Constant.ProcessKey.ProcessType;
import static com.valbelix.sty.entity.UIBean.NavigateItemType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.tinna.bui.nupy.R;
import com.valbelix.sty.adapter.ScanResultAdapter;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.UIBean.NavigateItemType;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.scan.result.ScanResultActivity;
import home.ui.HomeActivity;
import sdcard.scan.file.ui.SdScanActivity;
import scan.ScanView;
import widget.RotateView;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The live RemoteConfig values; writes take effect at once and outlast a test unless removed.
     */
    private final Map<String, String> config = RemoteConfig.getInstance().getConfig().values;
    private ActivityController<HomeActivity> controller;

    @After
    public void resetConfig()
    {
        // Only the two keys that tests put in are removed; other entries are left alone.
        config.remove(RemoteConfig.SCREEN_AD_ENABLED);
        config.remove(UpgradeManager.LATEST_VERSION);
    }

    private HomeActivity start()
    {
        // Clearing the first-launch flag lets the home screen behave as on a later launch, which
        // the launch-ad checks depend on.
        PrefUtils.putBoolean(app, Constant.Pref.IS_FIRST_LAUNCH, false);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return controller.get();
    }

    private Intent tap(HomeActivity home, NavigateItemType item)
    {
        ((ListView) home.findViewById(R.id.sidebar)).performItemClick(null, item.ordinal(), 0);
        // Returns and consumes the next started activity, or null if the tap started none.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String screen(Intent intent)
    {
        return intent.getComponent().getClassName();
    }

    private static <T extends Dialog> T latest(Class<T> type)
    {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            // Keeps the last match, so the newest shown dialog of that type wins; null if there is
            // none.
            found = type.isInstance(dialog) ? type.cast(dialog) : found;
        }
        return found;
    }

    private long adTime()
    {
        // 0 until a launch ad has been shown.
        return PrefUtils.getLong(app, Constant.Pref.SCREEN_AD_SHOW_TIME, 0);
    }

    private void usageAccess(int mode)
    {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void launcherIsTheHomeScreenWithScanAreaSidebarAndWarmUp()
    {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // The manifest's launch intent must point at HomeActivity.
        assertEquals(HomeActivity.class.getName(), screen(launch));
        ListView sidebar = home.findViewById(R.id.sidebar);
        assertEquals(NavigateItemType.values().length, sidebar.getAdapter().getCount());
        assertEquals("Feedback", sidebar.getAdapter().getItem(FeedBack.ordinal()));
        // Setup alone is expected to store the app-lock tip interval and show that tip.
        assertTrue(PrefUtils.getLong(app, PermissionUtils.APP_LOCK_TIP_INTERVAL, 0) > 0);
        assertTrue(latest(AppLockTipDialog.class).isShowing());
    }

    @Test
    public void scanControlRunsTheScanViewIntoTheResultScreen()
    {
        HomeActivity home = start();
        ScanView scanView = home.findViewById(R.id.scan_view);
        home.findViewById(R.id.scan_button).performClick();
        // The click activates the scan view at once, with the outer ring at full scale.
        assertTrue(scanView.active);
        assertEquals(1f, scanView.outerRingScale, 0f);
        Intent result = null;
        // Polls in 100 ms steps, up to 300 steps or 30 seconds of fake time, stopping at the first
        // started activity.
        for (int i = 0; i < 300 && result == null; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            result = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("app.scan.result.ScanResultActivity", screen(result));
        assertEquals(AppEntity.ProcessType.SECURITY_SCAN, result.getSerializableExtra(ProcessType));
        // When the result opens, the sweep has reached its end: fraction 1, every particle
        // present, outer ring shrunk to 0.
        assertEquals(1f, scanView.fraction, 0f);
        assertEquals(scanView.particleCount, scanView.particles.size());
        assertEquals(0f, scanView.outerRingScale, 0f);
    }

    @Test
    public void scanAgainFromTheSidebarRunsOneSweepIntoOneResultAndClosingStopsTheSweep()
    {
        HomeActivity home = start();
        ScanView scanView = home.findViewById(R.id.scan_view);
        home.findViewById(R.id.scan_button).performClick();
        // Tapping SCAN while a scan runs starts nothing and no second sweep, so exactly one result
        // appears.
        assertNull(tap(home, SCAN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("app.scan.result.ScanResultActivity", screen(shadowOf(app).getNextStartedActivity()));
        assertNull("one result", shadowOf(app).getNextStartedActivity());

        home.findViewById(R.id.scan_button).performClick();
        // Destroying the activity mid-scan must stop the sweep animator and keep the result from
        // opening.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(scanView.sweepAnimator.isRunning());
        assertNull("closed before the end", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sidebarEntriesOpenTheirScreensThenCloseTheSidebar()
    {
        HomeActivity home = start();
        DrawerLayout drawer = home.findViewById(R.id.drawer);
        List<Object> events = new ArrayList<>();
        EventDispatcher.Listener listener = events::add;
        EventDispatcher.getInstance().register(listener);
        NavigateItemType[] items = {FeedBack, Setting, WIFI, SdScan, RealtimeScan, Privacy, Monitor};
        String[] screens = {"feedback.ui.FeedbackActivity", "settings.ui.SettingsActivity", "wifi.security.scan.ui.WifiScanActivity",
                "sdcard.scan.file.ui.SdScanActivity", "realtime.scan.protect.ui.RealtimeScanActivity",
                "privacy.clean.scan.ui.PrivacyActivity", "monitor.app.usage.ui.MonitorActivity"};
        for (int i = 0; i < items.length; i++)
        {
            // Opened without animation, so the closed-state check right after the tap is
            // immediate.
            drawer.openDrawer(GravityCompat.START, false);
            assertEquals(screens[i], screen(tap(home, items[i])));
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        EventDispatcher.getInstance().unregister(listener);
        // Seven taps dispatch only two events, the second a PageOpenEvent.
        assertEquals(2, events.size());
        assertTrue(events.get(1) instanceof HomeEvents.PageOpenEvent);
        // SCAN starts no activity; it activates the scan view on the home screen instead.
        assertNull(tap(home, SCAN));
        assertTrue(((ScanView) home.findViewById(R.id.scan_view)).active);
    }

    @Test
    public void sdScanEntryRunsTheDeepScanIntoItsResultUnlessLeftBeforeTheEnd() throws Exception
    {
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/update.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.securelogin.bankupdate";
        // The empty APK file gets archive info registered for its path, so the deep scan can read
        // a package from it.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
        Intent sdScan = tap(start(), SdScan);

        // Pressing back right after create, before the looper runs, must leave no result to open.
        Robolectric.buildActivity(SdScanActivity.class, sdScan).create().get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(shadowOf(app).getNextStartedActivity());

        SdScanActivity scan = Robolectric.buildActivity(SdScanActivity.class, sdScan).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Intent result = shadowOf(app).getNextStartedActivity();
        // After the scan, the activity finishes itself and opens the result with the deep-scan
        // type and the sidebar source.
        assertTrue(scan.isFinishing());
        assertEquals(AppEntity.ProcessType.DEEP_SCAN, result.getSerializableExtra(ProcessType));
        assertEquals(Constant.ProcessKey.ProcessTypeFromSource.fromsidebar, result.getStringExtra(Constant.ProcessKey.ProcessTypeSource));
        ScanResultActivity shown = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
        ScanResultAdapter cards = (ScanResultAdapter) ((RecyclerView) shown.findViewById(R.id.result_desc)).getAdapter();
        // The first card is the APK file, typed as a trojan file and carrying the file's path.
        assertEquals(Constant.ResultType.TROJAN_FILE, cards.getItem(0).getType());
        assertEquals(apk.getPath(), ((ThreatItem) cards.getItem(0).getData()).getPath());
    }

    @Test
    public void lockEntriesAskForUsageAccessFirst()
    {
        usageAccess(AppOpsManager.MODE_IGNORED);
        HomeActivity home = start();
        for (NavigateItemType item : new NavigateItemType[]{MSG_LOCKER, APPLOCKER, ALBUM})
        {
            // With usage access denied, each of the three lock entries first opens usage access
            // settings, and this marks app lock as entered.
            assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, tap(home, item).getAction());
        }
        assertTrue(ProtectionService.getInstance().isAppLockEntered());
        usageAccess(AppOpsManager.MODE_ALLOWED);
        assertEquals("message.locker.guide.ui.MessageLockerActivity", screen(tap(home, MSG_LOCKER)));
        Intent album = tap(home, ALBUM);
        assertEquals("applock.guide.AppLockGuideActivity", screen(album));
        // The album entry is told apart from other app-lock entries by entry type 1.
        assertEquals(1, album.getShortExtra(AppLockKeys.EXTRA_ENTRY_TYPE, (short) 0));
    }

    @Test
    public void notificationCleanerClearsThroughTheAppsListener()
    {
        HomeActivity home = start();
        // Before the listener is enabled, the entry opens notification listener settings.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, tap(home, NOTIFICATION_CLEANER).getAction());
        // Enabling the component in the secure setting lets the shadow service connect as an
        // active listener.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", new ComponentName(app, NotificationCleanService.class).flattenToString());
        NotificationCleanService service = Robolectric.setupService(NotificationCleanService.class);
        service.onListenerConnected();
        shadowOf(service).addActiveNotification("other.app", 1, new Notification());
        // Once the listener is connected, the entry opens the process screen and clears the other
        // app's notification.
        assertEquals("process.result.ui.ProcessActivity", screen(tap(home, NOTIFICATION_CLEANER)));
        assertEquals(0, service.getActiveNotifications().length);
        service.onListenerDisconnected();
    }

    @Test
    public void oneTapClosesUserAppsAndCountsAsBoosted()
    {
        HomeActivity home = start();
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        for (String name : new String[]{"user.app", "system.app"})
        {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // Only system.app carries FLAG_SYSTEM.
            info.applicationInfo.flags = name.equals("system.app") ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(app.getPackageManager()).installPackage(info);
            running.add(new ActivityManager.RunningAppProcessInfo(name, 1, new String[]{name}));
        }
        ActivityManager am = app.getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(running);
        assertEquals(AppEntity.ProcessType.CLEAN, tap(home, Booster).getSerializableExtra(ProcessType));
        // One tap starts no screen; it closes only the user app.
        assertNull(tap(home, OneTap));
        // The shadow records the last package passed to killBackgroundProcesses.
        assertEquals("user.app", shadowOf(am).getBackgroundPackage());
        // After one tap, Booster goes straight to the boosted screen.
        assertEquals("booster.result.ui.BoostedActivity", screen(tap(home, Booster)));
    }

    @Test
    public void updateOpensTheStoreOnlyForANewerVersionAndShareSendsTheText()
    {
        HomeActivity home = start();
        // With no LATEST_VERSION set, update starts nothing and shows the no-update toast.
        assertNull(tap(home, Update));
        assertEquals(app.getString(R.string.upgrade_no_update), ShadowToast.getTextOfLatestToast());
        config.put(UpgradeManager.LATEST_VERSION, "7");
        // With version 7 configured, it opens the store page and saves 7 as upgrade_version.
        assertEquals("market://details?id=" + app.getPackageName(), tap(home, Update).getDataString());
        assertEquals(7, PrefUtils.getPrefs(app).getInt("upgrade_version", 0));
        // Share starts a chooser; the send intent travels as EXTRA_INTENT with its text taken from
        // config.
        Intent share = tap(home, Share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(config.get(TextConfig.shareTextKey), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void timeRulesChooseTheScanOrTheSavedResult()
    {
        HomeActivity home = start();
        ProtectionService service = ProtectionService.getInstance();
        long now = System.currentTimeMillis();
        // Opening the phone boost stores its time, so a second tap within 5 minutes shows the result.
        assertEquals("phone.boost.PhoneBoostActivity", screen(tap(home, PhoneBooster)));
        assertEquals(AppEntity.ProcessType.PHONE_BOOST, tap(home, PhoneBooster).getSerializableExtra(ProcessType));
        // 301 s ago is past the 5-minute window, so the boost screen opens again.
        service.putLong(ProtectionService.PhoneBoost.KEY, now - 301000);
        assertEquals("phone.boost.PhoneBoostActivity", screen(tap(home, PhoneBooster)));

        // 170 s ago shows the saved battery result with the phone-on time; 190 s ago runs the
        // scan, so the window ends between the two.
        service.putLong(ProtectionService.BatteryScan.KEY, now - 170000);
        Intent battery = tap(home, Batter);
        assertEquals(AppEntity.ProcessType.BATTERY, battery.getSerializableExtra(ProcessType));
        assertEquals(BatteryTimeUtil.getPhoneTime(app), battery.getIntExtra(Constant.ProcessKey.Battery.PhoneTimeOn, -1));
        service.putLong(ProtectionService.BatteryScan.KEY, now - 190000);
        assertEquals("battery.saver.scan.ui.BatteryScanActivity", screen(tap(home, Batter)));

        // For the CPU cooler, 290 s shows the result and 310 s runs the scan.
        service.putLong(ProtectionService.CpuCool.KEY, now - 290000);
        assertEquals(AppEntity.ProcessType.CPU_COOLER, tap(home, CPUCOOL).getSerializableExtra(ProcessType));
        service.putLong(ProtectionService.CpuCool.KEY, now - 310000);
        assertEquals("cleaner.ui.CpuCoolScanActivity", screen(tap(home, CPUCOOL)));
    }

    @Test
    public void launchAdWaitsWithATurningLoaderExceptOnFirstLaunchTipOrInactive()
    {
        config.put(RemoteConfig.SCREEN_AD_ENABLED, "true");
        // A launch that skips start() is the first-launch case and shows no loader even with ads
        // enabled.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(latest(LoadingDialog.class));

        HomeActivity home = start();
        LoadingDialog loading = latest(LoadingDialog.class);
        // Showing the loader stores the ad time.
        assertTrue(adTime() > 0);
        RotateView rotateView = loading.findViewById(R.id.loading_rotate);
        // After 250 ms the loader view has turned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertNotEquals(0f, rotateView.getRotation(), 0f);
        assertTrue(loading.isShowing());
        // The loader hides once LAUNCH_AD_WAIT has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HomeActivity.LAUNCH_AD_WAIT));
        assertFalse(loading.isShowing());

        // A launch-ad check made while paused, with ads turned off before resume, must show no ad,
        // so the stored time stays 0.
        controller.pause();
        PrefUtils.putLong(app, Constant.Pref.SCREEN_AD_SHOW_TIME, 0);
        new SidebarPresenter(home).checkLaunchAd();
        config.put(RemoteConfig.SCREEN_AD_ENABLED, "false");
        controller.resume();
        assertEquals(0, adTime());

        config.put(RemoteConfig.SCREEN_AD_ENABLED, "true");
        config.put(UpgradeManager.LATEST_VERSION, "7");
        // With an update tip due on resume, the tip shows and no new loader is created over it.
        controller.pause().resume();
        assertTrue(latest(TipDialog.class).isShowing());
        assertSame("no loader over the update tip", loading, latest(LoadingDialog.class));
        assertEquals(0, adTime());
    }

    @Test
    public void updateTipIsReusedAndAppLockTipAnswersAreRecorded()
    {
        config.put(UpgradeManager.LATEST_VERSION, "7");
        usageAccess(AppOpsManager.MODE_IGNORED);
        start();
        TipDialog tip = latest(TipDialog.class);
        AppLockTipDialog lockTip = latest(AppLockTipDialog.class);
        controller.pause().resume();
        // Leaving and coming back reuses the same update and app-lock dialogs rather than showing
        // new ones.
        assertSame(tip, latest(TipDialog.class));
        assertTrue(tip.isShowing());
        assertSame("one app-lock tip after leaving and coming back", lockTip, latest(AppLockTipDialog.class));
        // "Later" hides the update tip, and it stays hidden after the next resume.
        tip.findViewById(R.id.tip_later).performClick();
        controller.pause().resume();
        assertFalse(tip.isShowing());

        ProtectionService service = ProtectionService.getInstance();
        // With usage access denied, confirming opens usage access settings and leaves the tip time
        // at 0.
        latest(AppLockTipDialog.class).findViewById(R.id.tip_confirm).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(0, service.getAppLockTipTime());
        // Cancelling stores a tip time without marking app lock as entered.
        latest(AppLockTipDialog.class).findViewById(R.id.tip_cancel).performClick();
        assertTrue(service.getAppLockTipTime() > 0);
        assertFalse(service.isAppLockEntered());

        // Tip time reset and usage access allowed, so a new start shows the tip again. Confirming
        // then opens the guide with the home-tip source, marks app lock entered and stores the tip
        // time.
        service.setAppLockTipTime(0);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        start();
        latest(AppLockTipDialog.class).findViewById(R.id.tip_confirm).performClick();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(Constant.ProcessKey.ProcessTypeFromSource.fromHomeTipDilog, guide.getStringExtra(Constant.ProcessKey.ProcessTypeSource));
        assertTrue(service.isAppLockEntered());
        assertTrue(service.getAppLockTipTime() > 0);
    }
}
