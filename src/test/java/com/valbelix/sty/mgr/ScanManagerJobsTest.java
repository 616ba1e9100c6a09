package com.valbelix.sty.mgr;

import static com.valbelix.sty.mgr.ScanTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Process;
import android.widget.TextView;

import com.tinna.bui.nupy.R;
import com.valbelix.sty.entity.AppEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.rendador.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ScanManagerJobsTest {
    static final String VIRUS = "com.sms.premium.sender";
    static final String PRIVACY = "com.flashlight.tracker.free";
    static final long HOUR = 3600000L;
    final File downloads = new File(Environment.getExternalStorageDirectory(), "Download");

    ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);

    void findings() throws Exception {
        install(VIRUS);
        install(PRIVACY);
        install("com.wallpaper.adpush");
        Robolectric.setupContentProvider(Browser.class, "browser");
        Browser.history.add(new String[]{"Bank", "https://bank.example"});
        Browser.searches.add(new String[]{"symptoms"});
        clipboard.setPrimaryClip(ClipData.newPlainText("", "password"));
    }

    @Test
    public void quickScanReportsStagesProgressThreatsIssuesAndJunkOnce() throws Exception {
        PrefUtils.putString(app(), ConfigManager.KEY, "{\"avlWhiteList\":[\"com.wallpaper.adpush\"]}");
        ScanManager manager = fresh();
        findings();
        write(app().getCacheDir(), "a.cache", 100);
        write(downloads, "b.log", 50);
        Recorder r = scan(manager);
        assertEquals(Arrays.asList(ScanStage.START, ScanStage.VIRUS), r.stages);
        assertTrue(r.progress.contains(15f) && r.progress.contains(85f));
        assertEquals(100f, r.progress.get(r.progress.size() - 1), 0);
        assertEquals(Arrays.asList(150L), r.finished);
        assertEquals(new HashSet<String>(Arrays.asList(VIRUS)), r.apps.keySet());
        assertEquals(new HashSet<String>(Arrays.asList(PRIVACY)), r.viruses.keySet());
        assertEquals(4, r.issues);
        assertEquals(ScanLevel.DANGEROUS, r.level);
    }

    @Test
    public void deepScanFindsAnApkFileAndReportsToTheCaller() throws Exception {
        ScanManager manager = fresh();
        File apk = write(downloads, "update.apk", 10);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.securelogin.bankupdate";
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
        final List<String> heard = new ArrayList<String>();
        manager.scanDeep(new VirusScanCallback() {
            public void onScanStart(long size) { heard.add("start"); }
            public void onProgress(float value, long size) { heard.add("" + value); }
            public void onFolderUpdate(String id, String name, String path) { heard.add(path); }
            public void onScanFinished(List<ThreatItem> apps, List<ThreatItem> v, long t, boolean ok) {
                heard.add(apps.get(0).getKey());
            }
        });
        idle(30);
        assertEquals("start", heard.get(0));
        assertTrue(heard.contains(apk.getParent()));
        assertEquals("100.0", heard.get(heard.size() - 2));
        assertEquals(apk.getAbsolutePath(), heard.get(heard.size() - 1));
        assertNull(manager.getRiskItemMap().get(apk.getAbsolutePath()).getPackageName());
    }

    @Test
    public void cancelledScanStopsAndSendsTheBarBackToZero() throws Exception {
        ScanManager manager = fresh();
        Recorder r = new Recorder();
        manager.startScan(r);
        manager.cancelScan(true);
        idle(30);
        assertNull(r.apps);
        assertTrue(r.finished.isEmpty());
        assertEquals(Arrays.asList(0f), r.progress);
    }

    @Test
    public void actingOnFindingsCleansCountsAndIgnoredThreatsStayAway() throws Exception {
        ScanManager manager = fresh();
        findings();
        File junk = write(app().getCacheDir(), "a.cache", 100);
        scan(manager);
        manager.cleanJunk();
        manager.clearBrowserHistory();
        manager.ignoreSearchHistory();
        manager.cleanClipboard();
        manager.ignoreRiskItem(manager.getRiskItemMap().get(VIRUS));
        manager.protectDevice();
        AppEntity.StatisticResult result = manager.getCurrentResult();
        assertFalse(junk.exists());
        assertTrue(Browser.history.isEmpty());
        assertEquals(1, Browser.searches.size());
        assertEquals("", clipboard.getText().toString());
        assertEquals(Arrays.asList(100L, 1L, 1L, 1L, 1L, 1L), Arrays.asList(result.junkSize,
                (long) result.browserHistoryNum, (long) result.searchHistoryNum, (long) result.clipboard,
                (long) result.ignoreVirusNum, (long) result.protectionNum));
        assertTrue(ProtectionService.getInstance().isProtectionEnabled());
        assertTrue(scan(manager).apps.isEmpty());
    }

    @Test
    public void statisticsAreSavedAndReadBackByANewProcess() throws Exception {
        ScanManager manager = fresh();
        manager.ignoreClipboard();
        manager.saveStatistics();
        manager.markProcessType(AppEntity.ProcessType.CLEAN);
        manager.saveProcessStatistics(AppEntity.ProcessType.CLEAN);
        manager = fresh();
        assertEquals(1, manager.getWeekResult().clipboard);
        assertEquals(1, manager.getWeekResult().cleanNum);
        assertEquals(1, manager.getGlobalResult().fondProblemNum);
        assertEquals(1, manager.getGlobalResult().cleanNum);
    }

    @Test
    public void levelAtStartFollowsSavedLevelAndScanTime() throws Exception {
        assertEquals(ScanLevel.RISKY, fresh().getSecurityLevel());
        fresh().saveSecurityLevel(ScanLevel.JUNK);
        fresh().saveScanTime();
        assertEquals(ScanLevel.SAFE, fresh().getSecurityLevel());
        ProtectionService.getInstance().putLong(ProtectionService.ScanKeys.LAST_SCAN_TIME, System.currentTimeMillis() - 13 * HOUR);
        assertEquals(ScanLevel.RISKY, fresh().getSecurityLevel());
        fresh().saveSecurityLevel(ScanLevel.DANGEROUS);
        assertEquals(ScanLevel.DANGEROUS, fresh().getSecurityLevel());
    }

    @Test
    public void temperatureComesFromTheDeviceInTheCountrysUnit() throws Exception {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 415));
        ScanManager manager = fresh();
        String country = LocaleInfo.country;
        try {
            LocaleInfo.country = "DE";
            assertEquals(Arrays.asList(41, 41, 4), Arrays.asList(manager.getCpuTemp(), manager.toDisplayTemp(41), manager.getTierForLocale(40)));
            LocaleInfo.country = "usa";
            assertEquals(Arrays.asList(105, 8), Arrays.asList(manager.toDisplayTemp(41), manager.getTierForLocale(40)));
            assertEquals("\u00b0F", manager.getTempUnit());
            assertTrue(manager.readFahrenheitFlag(false));
            assertEquals("\u00b0C", manager.getTempUnit());
        } finally {
            LocaleInfo.country = country;
        }
    }

    @Test
    public void permissionLevelCountsUsageOverlayAndWindow() throws Exception {
        ScanManager manager = fresh();
        AppOpsManager ops = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        String[] names = {AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW};
        for (String op : names) {
            shadowOf(ops).setMode(op, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_IGNORED);
        }
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(ScanManager.PermissionLevelType.NONE, manager.getPermissionLevel());
        assertEquals(app().getString(R.string.security_level_secure), manager.getSecurityLevelText());
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(app().getString(R.string.security_level_basic), manager.getSecurityLevelText());
        shadowOf(ops).setMode(names[0], Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertEquals(ScanManager.PermissionLevelType.WEEL, manager.getPermissionLevel());
        shadowOf(ops).setMode(names[1], Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertEquals(app().getString(R.string.security_level_best), manager.getSecurityLevelText());
    }

    @Test
    public void usageGuideAndDangerCardComeAndGoWithTheirCounts() throws Exception {
        ScanManager manager = fresh();
        manager.checkDangerCard();
        manager.updateUsageGuide(app());
        assertEquals(3, manager.getPendingCount());
        manager.dismissUsageGuide();
        manager.checkDangerCard();
        assertFalse(manager.isDangerCardNeeded());
        manager.markSpecialScan(ScanManager.SpecailScanType.USAGE_PERMISSION_GUID, false);
        manager.updateUsageGuide(app());
        assertFalse(manager.isUsageGuideNeeded());
        ProtectionService.getInstance().putLong(ProtectionService.UsageKeys.GUIDE_TIME, System.currentTimeMillis() - 25 * HOUR);
        manager.updateUsageGuide(app());
        assertTrue(manager.isUsageGuideNeeded());
        manager.protectDevice();
        assertEquals(1, manager.getPendingCount());
        ShadowSettings.setCanDrawOverlays(true);
        manager.updateUsageGuide(app());
        assertEquals(0, manager.getPendingCount());
    }

    @Test
    public void threatPopupShowsClosesAndIsReported() throws Exception {
        fresh().showThreatPopup(new ThreatItem("t1", "Trojan.X", "com.x", null, ThreatAction.VIRUS.value()), 2);
        idle(1);
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        PopView view = (PopView) windows.getViews().get(0);
        assertEquals("phishing", ((TextView) view.findViewById(R.id.threat_pop_type)).getText().toString());
        view.findViewById(R.id.threat_pop_close).performClick();
        assertTrue(windows.getViews().isEmpty());
        assertEquals("blocked phishing t1", ShadowLog.getLogsForTag("StatsReporter").get(0).msg);
    }
}
