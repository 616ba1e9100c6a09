package net.rendador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.tinna.bui.nupy.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.UIBean.NavigateItemType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import home.ui.HomeActivity;
import scan.ScanView;
import widget.RotateView;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> controller;

    @After
    public void resetConfig()
    {
        RemoteConfig.getInstance().getConfig().values.put(RemoteConfig.SCREEN_AD_ENABLED, "false");
        RemoteConfig.getInstance().getConfig().values.remove(UpgradeManager.LATEST_VERSION);
    }

    private HomeActivity start()
    {
        PrefUtils.putBoolean(app, Constant.Pref.IS_FIRST_LAUNCH, false);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return controller.get();
    }

    private Intent tap(HomeActivity home, NavigateItemType item)
    {
        ListView sidebar = home.findViewById(R.id.sidebar);
        sidebar.performItemClick(null, item.ordinal(), 0);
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
            found = type.isInstance(dialog) ? type.cast(dialog) : found;
        }
        return found;
    }

    private void grantUsageAccess()
    {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void launcherIsTheHomeScreenWithScanAreaSidebarAndWarmUp()
    {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), screen(launch));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        ListView sidebar = home.findViewById(R.id.sidebar);
        assertEquals(NavigateItemType.values().length, sidebar.getAdapter().getCount());
        assertEquals("Security Scan", sidebar.getAdapter().getItem(NavigateItemType.SCAN.ordinal()));
        assertEquals("Feedback", sidebar.getAdapter().getItem(NavigateItemType.FeedBack.ordinal()));
        assertTrue(home.findViewById(R.id.scan_view) instanceof ScanView);
        assertEquals(PermissionUtils.getDefaultConfig().get(PermissionUtils.APP_LOCK_TIP_INTERVAL).longValue(), PrefUtils.getLong(app, PermissionUtils.APP_LOCK_TIP_INTERVAL, 0));
        assertTrue(latest(AppLockTipDialog.class).isShowing());
    }

    @Test
    public void scanControlRunsTheScanViewIntoTheResultScreen()
    {
        HomeActivity home = start();
        ScanView scanView = home.findViewById(R.id.scan_view);
        home.findViewById(R.id.scan_button).performClick();
        assertTrue(scanView.active);
        assertEquals(1f, scanView.outerRingScale, 0f);
        float midFraction = 0;
        Intent result = null;
        for (int i = 0; i < 600 && result == null; i++)
        {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            midFraction = scanView.fraction < 1 ? Math.max(midFraction, scanView.fraction) : midFraction;
            result = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(midFraction > 0);
        assertEquals(scanView.particleCount, scanView.particles.size());
        assertEquals("app.scan.result.ScanResultActivity", screen(result));
        assertEquals(AppEntity.ProcessType.SECURITY_SCAN, result.getSerializableExtra(Constant.ProcessKey.ProcessType));
        assertEquals(0f, scanView.outerRingScale, 0f);
    }

    @Test
    public void sidebarEntriesOpenTheirScreensThenCloseTheSidebar()
    {
        HomeActivity home = start();
        DrawerLayout drawer = home.findViewById(R.id.drawer);
        final List<Object> events = new ArrayList<>();
        EventDispatcher.Listener listener = new EventDispatcher.Listener()
        {
            @Override
            public void onEvent(Object event)
            {
                events.add(event);
            }
        };
        EventDispatcher.getInstance().register(listener);
        Object[][] entries = {{NavigateItemType.FeedBack, "feedback.ui.FeedbackActivity"},
                {NavigateItemType.Setting, "settings.ui.SettingsActivity"},
                {NavigateItemType.WIFI, "wifi.security.scan.ui.WifiScanActivity"},
                {NavigateItemType.SdScan, "sdcard.scan.file.ui.SdScanActivity"},
                {NavigateItemType.RealtimeScan, "realtime.scan.protect.ui.RealtimeScanActivity"},
                {NavigateItemType.Privacy, "privacy.clean.scan.ui.PrivacyActivity"},
                {NavigateItemType.Monitor, "monitor.app.usage.ui.MonitorActivity"}};
        for (Object[] entry : entries)
        {
            drawer.openDrawer(GravityCompat.START, false);
            assertEquals(entry[1], screen(tap(home, (NavigateItemType) entry[0])));
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        EventDispatcher.getInstance().unregister(listener);
        assertEquals(2, events.size());
        assertTrue(events.get(1) instanceof HomeEvents.PageOpenEvent);

        assertNull(tap(home, NavigateItemType.SCAN));
        assertTrue(((ScanView) home.findViewById(R.id.scan_view)).active);
    }

    @Test
    public void lockEntriesAskForUsageAccessFirst()
    {
        HomeActivity home = start();
        for (NavigateItemType item : Arrays.asList(NavigateItemType.MSG_LOCKER, NavigateItemType.APPLOCKER, NavigateItemType.ALBUM))
        {
            assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, tap(home, item).getAction());
        }
        assertTrue(ProtectionService.getInstance().isAppLockEntered());
        grantUsageAccess();
        assertEquals("message.locker.guide.ui.MessageLockerActivity", screen(tap(home, NavigateItemType.MSG_LOCKER)));
        Intent album = tap(home, NavigateItemType.ALBUM);
        assertEquals("applock.guide.AppLockGuideActivity", screen(album));
        assertEquals(1, album.getShortExtra(AppLockKeys.EXTRA_ENTRY_TYPE, (short) 0));
    }

    @Test
    public void notificationCleanerClearsThroughTheAppsListener()
    {
        HomeActivity home = start();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, tap(home, NavigateItemType.NOTIFICATION_CLEANER).getAction());
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", new ComponentName(app, NotificationCleanService.class).flattenToString());
        NotificationCleanService service = Robolectric.setupService(NotificationCleanService.class);
        service.onListenerConnected();
        shadowOf(service).addActiveNotification("other.app", 1, new Notification());
        assertEquals("process.result.ui.ProcessActivity", screen(tap(home, NavigateItemType.NOTIFICATION_CLEANER)));
        assertEquals(0, service.getActiveNotifications().length);
        service.onListenerDisconnected();
    }

    @Test
    public void oneTapClosesUserAppsAndCountsAsBoosted()
    {
        HomeActivity home = start();
        ActivityManager am = app.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        for (String name : Arrays.asList("user.app", "system.app"))
        {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.flags = name.equals("system.app") ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(app.getPackageManager()).installPackage(info);
            running.add(new ActivityManager.RunningAppProcessInfo(name, 1, new String[]{name}));
        }
        shadowOf(am).setProcesses(running);
        Intent clean = tap(home, NavigateItemType.Booster);
        assertEquals(AppEntity.ProcessType.CLEAN, clean.getSerializableExtra(Constant.ProcessKey.ProcessType));
        assertNull(tap(home, NavigateItemType.OneTap));
        assertEquals("user.app", shadowOf(am).getBackgroundPackage());
        assertEquals("booster.result.ui.BoostedActivity", screen(tap(home, NavigateItemType.Booster)));
    }

    @Test
    public void updateOpensTheStoreOnlyWithANewerVersionAndShareOffersTheText()
    {
        HomeActivity home = start();
        assertNull(tap(home, NavigateItemType.Update));
        assertEquals(app.getString(R.string.upgrade_no_update), ShadowToast.getTextOfLatestToast());
        RemoteConfig.getInstance().getConfig().values.put(UpgradeManager.LATEST_VERSION, "7");
        Intent market = tap(home, NavigateItemType.Update);
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertEquals(7, PrefUtils.getPrefs(app).getInt("upgrade_version", 0));
        Intent share = tap(home, NavigateItemType.Share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(RemoteConfig.getInstance().getConfig().getString(TextConfig.shareTextKey), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void timeRulesChooseTheScanOrTheSavedResult()
    {
        HomeActivity home = start();
        ProtectionService service = ProtectionService.getInstance();
        long now = System.currentTimeMillis();
        // Opening the phone boost stores its time, so a second tap within 5 minutes shows the result.
        assertEquals("phone.boost.PhoneBoostActivity", screen(tap(home, NavigateItemType.PhoneBooster)));
        Intent boosted = tap(home, NavigateItemType.PhoneBooster);
        assertEquals(AppEntity.ProcessType.PHONE_BOOST, boosted.getSerializableExtra(Constant.ProcessKey.ProcessType));
        service.putLong(ProtectionService.PhoneBoost.KEY, now - 301000);
        assertEquals("phone.boost.PhoneBoostActivity", screen(tap(home, NavigateItemType.PhoneBooster)));

        service.putLong(ProtectionService.BatteryScan.KEY, now - 170000);
        Intent battery = tap(home, NavigateItemType.Batter);
        assertEquals(AppEntity.ProcessType.BATTERY, battery.getSerializableExtra(Constant.ProcessKey.ProcessType));
        assertEquals(BatteryTimeUtil.getPhoneTime(app), battery.getIntExtra(Constant.ProcessKey.Battery.PhoneTimeOn, -1));
        service.putLong(ProtectionService.BatteryScan.KEY, now - 190000);
        assertEquals("battery.saver.scan.ui.BatteryScanActivity", screen(tap(home, NavigateItemType.Batter)));

        service.putLong(ProtectionService.CpuCool.KEY, now - 290000);
        assertEquals(AppEntity.ProcessType.CPU_COOLER, tap(home, NavigateItemType.CPUCOOL).getSerializableExtra(Constant.ProcessKey.ProcessType));
        service.putLong(ProtectionService.CpuCool.KEY, now - 310000);
        assertEquals("cleaner.ui.CpuCoolScanActivity", screen(tap(home, NavigateItemType.CPUCOOL)));
    }

    @Test
    public void launchAdWaitsWithATurningLoaderExceptOnFirstLaunchTipOrInactive()
    {
        RemoteConfig.getInstance().getConfig().values.put(RemoteConfig.SCREEN_AD_ENABLED, "true");
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(latest(LoadingDialog.class));

        HomeActivity home = start();
        LoadingDialog loading = latest(LoadingDialog.class);
        assertTrue(loading.isShowing());
        assertTrue(PrefUtils.getLong(app, Constant.Pref.SCREEN_AD_SHOW_TIME, 0) > 0);
        RotateView rotateView = loading.findViewById(R.id.loading_rotate);
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertNotEquals(0f, rotateView.getRotation(), 0f);
        ShadowLooper.idleMainLooper(HomeActivity.LAUNCH_AD_WAIT, TimeUnit.MILLISECONDS);
        assertFalse(loading.isShowing());

        controller.pause();
        PrefUtils.putLong(app, Constant.Pref.SCREEN_AD_SHOW_TIME, 0);
        new SidebarPresenter(home).checkLaunchAd();
        RemoteConfig.getInstance().getConfig().values.put(RemoteConfig.SCREEN_AD_ENABLED, "false");
        controller.resume();
        assertEquals(0, PrefUtils.getLong(app, Constant.Pref.SCREEN_AD_SHOW_TIME, 0));

        RemoteConfig.getInstance().getConfig().values.put(RemoteConfig.SCREEN_AD_ENABLED, "true");
        RemoteConfig.getInstance().getConfig().values.put(UpgradeManager.LATEST_VERSION, "7");
        controller.pause().resume();
        assertTrue(latest(TipDialog.class).isShowing());
        PrefUtils.putLong(app, Constant.Pref.SCREEN_AD_SHOW_TIME, 0);
        controller.pause().resume();
        assertEquals(0, PrefUtils.getLong(app, Constant.Pref.SCREEN_AD_SHOW_TIME, 0));
    }

    @Test
    public void updateTipIsReusedAndAppLockTipAnswersAreRecorded()
    {
        RemoteConfig.getInstance().getConfig().values.put(UpgradeManager.LATEST_VERSION, "7");
        HomeActivity home = start();
        TipDialog tip = latest(TipDialog.class);
        controller.pause().resume();
        assertSame(tip, latest(TipDialog.class));
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.tip_later).performClick();
        controller.pause().resume();
        assertFalse(tip.isShowing());

        latest(AppLockTipDialog.class).findViewById(R.id.tip_confirm).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(0, ProtectionService.getInstance().getAppLockTipTime());
        latest(AppLockTipDialog.class).findViewById(R.id.tip_cancel).performClick();
        assertTrue(ProtectionService.getInstance().getAppLockTipTime() > 0);
        assertFalse(ProtectionService.getInstance().isAppLockEntered());

        ProtectionService.getInstance().setAppLockTipTime(0);
        grantUsageAccess();
        controller.pause().resume();
        latest(AppLockTipDialog.class).findViewById(R.id.tip_confirm).performClick();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(Constant.ProcessKey.ProcessTypeFromSource.fromHomeTipDilog, guide.getStringExtra(Constant.ProcessKey.ProcessTypeSource));
        assertTrue(ProtectionService.getInstance().isAppLockEntered());
        assertTrue(ProtectionService.getInstance().getAppLockTipTime() > 0);
    }
}
