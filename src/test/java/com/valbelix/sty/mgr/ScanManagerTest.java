/*
 * Drives ScanManager through Robolectric as a newly started process would see it. Its inputs are
 * fake installed packages, files, a fake browser provider, the clipboard and app-op modes. Each
 * test rebuilds the singleton with fresh(), feeds in inputs, runs the main looper for a span of
 * fake time so posted scan work completes, then checks what a Recorder heard or what the manager's
 * results hold. Levels, statistics and times persist in preferences across fresh() calls, so
 * several tests write preference values directly to reach a given state. The static Browser lists
 * and LocaleInfo.country are shared state that tests set up or restore themselves.
 */
package com.valbelix.sty.mgr;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.net.Uri;
import android.os.*;
import android.os.Process;
import android.widget.TextView;

import com.tinna.bui.nupy.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;

import java.io.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import net.rendador.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/** One test a job of ScanManager, as the app's Application builds it, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScanManagerTest {
    /**
     * Public Download folder under external storage. The quick scan is expected to count files
     * here as junk, and the deep scan to report it as a scanned folder.
     */
    final File downloads = new File(Environment.getExternalStorageDirectory(), "Download");

    /**
     * Common findings for a scan: three installed packages, one history row, one search row and a
     * clipboard entry. The provider must be set up before the rows are added, because its onCreate
     * clears both static lists.
     */
    void findings() {
        install(VIRUS, PRIVACY, "com.wallpaper.adpush");
        Robolectric.setupContentProvider(Browser.class, "browser");
        Browser.history.add(new String[]{"Bank", "https://bank.example"});
        Browser.searches.add(new String[]{"symptoms"});
        clip("password");
    }

    @Test
    @Config(shadows = AppWithMemory.class)
    public void quickScan() throws Exception {
        // The remote config whitelists com.wallpaper.adpush, so that package, which findings()
        // installs, must show up in neither result map below.
        PrefUtils.putString(app(), ConfigManager.KEY, "{\"avlWhiteList\":[\"com.wallpaper.adpush\"]}");
        ScanManager m = fresh();
        findings();
        // 100 bytes in the cache plus 50 in Download make the 150 bytes of file junk in the
        // expected size.
        write(app().getCacheDir(), "a.cache", 100);
        write(downloads, "b.log", 50);
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // One running process with pid 1234; its memory, supplied by the AppWithMemory shadow, is
        // added to the junk size.
        shadowOf(am).setProcesses(asList(new ActivityManager.RunningAppProcessInfo("com.x", 1234, new String[]{"com.x"})));
        Recorder r = scan(m);
        // Only the start of the list is compared, because progress floats are interleaved with
        // stages in the same list.
        assertEquals(asList(ScanStage.START, ScanStage.VIRUS), r.heard.subList(0, 2));
        assertTrue(r.heard.containsAll(asList(15f, 85f)));
        assertEquals(100f, r.heard.get(r.heard.size() - 1));
        // Expected junk is file bytes plus the process PSS converted from KB to bytes; the shadow
        // sets only dalvikPss to 40, giving 150 + 40 × 1024 = 41110.
        assertEquals(asList(150L + am.getProcessMemoryInfo(new int[]{1234})[0].getTotalPss() * 1024L), r.finished);
        // The apps map holds only the VIRUS package and the viruses map only PRIVACY.
        assertEquals(Collections.singleton(VIRUS), r.apps.keySet());
        assertEquals(Collections.singleton(PRIVACY), r.viruses.keySet());
        assertEquals(4, r.issues);
        assertEquals(ScanLevel.DANGEROUS, r.level);
    }

    @Test
    public void deepScanAndResolvingAFileThreat() throws Exception {
        ScanManager m = fresh();
        // A 10-byte file named as an APK; the archive info registered for its path is what lets
        // the deep scan read a package name from it.
        File apk = write(downloads, "update.apk", 10);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.securelogin.bankupdate";
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
        final List<Object> heard = new ArrayList<Object>();
        m.scanDeep(new VirusScanCallback() {
            public void onScanStart(long size) { heard.add("start"); }
            public void onProgress(float value, long size) { heard.add(value); }
            public void onFolderUpdate(String id, String name, String path) { heard.add(path); }
            public void onScanFinished(List<ThreatItem> apps, List<ThreatItem> v, long t, boolean ok) { heard.add(apps); }
        });
        // 30 seconds of fake looper time is enough for the deep scan's posted work to reach
        // onScanFinished.
        idle(30);
        assertTrue(heard.containsAll(asList("start", downloads.getPath(), 100f)));
        // File threats are keyed by file path rather than by package name.
        ThreatItem item = m.getRiskItemMap().get(apk.getPath());
        // The last event heard is the apps list from onScanFinished, holding just this file's
        // item.
        assertEquals(asList(item), heard.get(heard.size() - 1));
        m.resolveRiskItem(item);
        // Resolving a file threat deletes the file and counts one uninstalled virus in the current
        // result.
        assertFalse(apk.exists());
        assertEquals(1, m.getCurrentResult().uninstallVirusNum);
    }

    @Test
    public void cancelScan() throws Exception {
        ScanManager m = fresh();
        Recorder r = new Recorder();
        m.startScan(r);
        // Cancelling right after starting, before the looper runs, must stop after the first stage
        // and zero progress. No onVirusScanFinished arrives, so apps stays null.
        m.cancelScan(true);
        idle(30);
        assertNull(r.apps);
        assertEquals(asList(ScanStage.START, 0f), r.heard);
    }

    @Test
    public void actingOnFindings() throws Exception {
        ScanManager m = fresh();
        findings();
        File junk = write(app().getCacheDir(), "a.cache", 100);
        // A full scan runs first so each action below has findings to act on.
        scan(m);
        m.cleanJunk();
        m.clearBrowserHistory();
        // Ignoring search history keeps its row in the provider, whereas clearBrowserHistory
        // deletes through the provider.
        m.ignoreSearchHistory();
        m.cleanClipboard();
        m.protectDevice();
        AppEntity.StatisticResult c = m.getCurrentResult();
        assertFalse(junk.exists());
        assertEquals(asList(0, 1), asList(Browser.history.size(), Browser.searches.size()));
        assertEquals("", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // Each action adds to its own counter: 100 bytes of junk and one each for history,
        // searches, clipboard and protection.
        assertEquals(asList(100L, 1L, 1L, 1L, 1L), asList(c.junkSize, (long) c.browserHistoryNum,
                (long) c.searchHistoryNum, (long) c.clipboard, (long) c.protectionNum));
        assertTrue(ProtectionService.getInstance().isProtectionEnabled());
    }

    @Test
    public void statisticsSavedAndReadBack() throws Exception {
        ScanManager m = fresh();
        m.ignoreClipboard();
        // The counters go to preferences here; the fresh() below can only see them by reading them
        // back from there.
        m.saveStatistics();
        m.markProcessType(AppEntity.ProcessType.CLEAN);
        // A process result is saved separately by type, after that type has been marked.
        m.saveProcessStatistics(AppEntity.ProcessType.CLEAN);
        m = fresh();
        // The weekly result counts the ignored clipboard and the clean run; the global totals
        // carry one found problem and one clean.
        assertEquals(asList(1, 1), asList(m.getWeekResult().clipboard, m.getWeekResult().cleanNum));
        assertEquals(asList(1, 1), asList(m.getGlobalResult().fondProblemNum, m.getGlobalResult().cleanNum));
    }

    @Test
    public void levelAtStart() throws Exception {
        // With nothing stored, a new instance starts at RISKY.
        assertEquals(ScanLevel.RISKY, fresh().getSecurityLevel());
        // Every call builds a new instance, so the level and scan time come back only through
        // preferences. A saved JUNK level with a scan time of now reads back as SAFE.
        fresh().saveSecurityLevel(ScanLevel.JUNK);
        fresh().saveScanTime();
        assertEquals(ScanLevel.SAFE, fresh().getSecurityLevel());
        // A last scan 13 hours old makes the level read as RISKY again.
        ProtectionService.getInstance().putLong(ProtectionService.ScanKeys.LAST_SCAN_TIME, System.currentTimeMillis() - 13 * 3600000L);
        assertEquals(ScanLevel.RISKY, fresh().getSecurityLevel());
        // A stored DANGEROUS level holds even though the last scan is still 13 hours old.
        fresh().saveSecurityLevel(ScanLevel.DANGEROUS);
        assertEquals(ScanLevel.DANGEROUS, fresh().getSecurityLevel());
    }

    @Test
    public void temperature() throws Exception {
        ScanManager m = fresh();
        // LocaleInfo.country is static and shared with other code, so it is restored in finally.
        String country = LocaleInfo.country;
        try {
            LocaleInfo.country = "DE";
            // For a Celsius country the temperature passes through unchanged, and 40 falls in tier
            // 4.
            assertEquals(asList(41, 4, "\u00b0C"), asList(m.toDisplayTemp(41), m.getTierForLocale(40), m.getTempUnit()));
            LocaleInfo.country = "usa";
            // For "usa", 41 shows as 105, matching 41 × 1.8 + 32 = 105.8 cut to an int; 40 falls
            // in tier 8.
            assertEquals(asList(105, 8, "\u00b0F"), asList(m.toDisplayTemp(41), m.getTierForLocale(40), m.getTempUnit()));
            // Saving the flag as false returns true and switches the unit to Celsius even for a
            // Fahrenheit country.
            assertTrue(m.saveFahrenheitFlag(false));
            assertEquals("\u00b0C", m.getTempUnit());
        } finally {
            LocaleInfo.country = country;
        }
    }

    void mode(String op, int mode) {
        // Sets an app-op mode for this app's own uid and package in the shadow AppOpsManager,
        // which the permission checks read.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(op, Process.myUid(), app().getPackageName(), mode);
    }

    @Test
    public void permissionLevel() throws Exception {
        ScanManager m = fresh();
        mode(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_IGNORED);
        mode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.MODE_IGNORED);
        // With both ops ignored, the text is the security_level_secure string.
        assertEquals(app().getString(R.string.security_level_secure), m.getSecurityLevelText());
        // Allowing overlays through Settings alone moves the text to basic.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(app().getString(R.string.security_level_basic), m.getSecurityLevelText());
        mode(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
        // Usage access plus overlays gives the WEEL permission level.
        assertEquals(ScanManager.PermissionLevelType.WEEL, m.getPermissionLevel());
        mode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.MODE_ALLOWED);
        // With the overlay app-op allowed as well, the text becomes best.
        assertEquals(app().getString(R.string.security_level_best), m.getSecurityLevelText());
    }

    @Test
    public void usageGuideDangerCardAndCounts() throws Exception {
        ScanManager m = fresh();
        m.checkDangerCard();
        m.updateUsageGuide(app());
        // Checking the danger card and updating the usage guide leaves three pending items.
        assertEquals(3, m.getPendingCount());
        m.dismissDangerCard();
        m.checkDangerCard();
        m.markSpecialScan(ScanManager.SpecailScanType.USAGE_PERMISSION_GUID, false);
        m.updateUsageGuide(app());
        // Dismissing the danger card and marking the usage-permission guide leaves one pending.
        assertEquals(1, m.getPendingCount());
        // A guide time 25 hours old makes the guide due again. protectDevice does not clear it, so
        // one item stays pending.
        ProtectionService.getInstance().putLong(ProtectionService.UsageKeys.GUIDE_TIME, System.currentTimeMillis() - 25 * 3600000L);
        m.updateUsageGuide(app());
        m.protectDevice();
        assertTrue(m.isUsageGuideNeeded() && m.getPendingCount() == 1);
        // Allowing overlays clears the last pending item.
        ShadowSettings.setCanDrawOverlays(true);
        m.updateUsageGuide(app());
        assertEquals(0, m.getPendingCount());
    }

    @Test
    public void threatPopup() throws Exception {
        fresh().showThreatPopup(new ThreatItem("t1", "Trojan.X", "com.x", null, ThreatAction.VIRUS.value()), 2);
        // The popup needs a second of looper time before its view is added to the window manager.
        idle(1);
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        PopView view = (PopView) windows.getViews().get(0);
        // An item with the VIRUS action value is shown with the type text "phishing".
        assertEquals("phishing", ((TextView) view.findViewById(R.id.threat_pop_type)).getText().toString());
        view.findViewById(R.id.threat_pop_close).performClick();
        // Closing removes the view and logs the blocked threat under the StatsReporter tag.
        assertTrue(windows.getViews().isEmpty());
        assertEquals("blocked phishing t1", ShadowLog.getLogsForTag("StatsReporter").get(0).msg);
    }

    // The rules: level order, ignore/resolve counting, junk interval floor, weekly reset.

    @Test
    public void levelOrderAndHandledThreatsCountedOnceAndNotReportedAgain() throws Exception {
        ProtectionService service = ProtectionService.getInstance();
        // Protection on, warning dismissed and overlays allowed remove the other causes of a low
        // level, so the level follows only the found items.
        service.setProtectionEnabled(true);
        service.setRiskWarningDismissed(true);
        ShadowSettings.setCanDrawOverlays(true);
        install(VIRUS, PRIVACY, "com.wallpaper.adpush");
        ScanManager m = fresh();
        write(app().getCacheDir(), "a", 10);
        Recorder r = scan(m);
        assertEquals(ScanLevel.DANGEROUS, r.level);
        ThreatItem app = m.getRiskItemMap().get(VIRUS);
        m.ignoreRiskItem(app);
        // The same item is ignored twice, yet the level falls just one step, from DANGEROUS to
        // RISKY. The recorder still hears level changes after the scan has ended.
        m.ignoreRiskItem(app);
        assertEquals(ScanLevel.RISKY, r.level);
        // Ignoring the remaining virus items leaves only junk; ignoring junk then reaches SAFE.
        m.ignoreVirusItems();
        assertEquals(ScanLevel.JUNK, r.level);
        m.ignoreJunk();
        assertEquals(ScanLevel.SAFE, r.level);
        // Turning protection off by itself brings the level back to DANGEROUS.
        service.setProtectionEnabled(false);
        assertEquals(ScanLevel.DANGEROUS, m.updateSecurityLevel());
        AppEntity.StatisticResult c = m.getCurrentResult();
        // Expected counts: one ignored virus, two ignored risks and two resolved risks.
        assertEquals(asList(1, 2, 2), asList(c.ignoreVirusNum, c.ignoreRiskNum, c.resolveRiskNum));
        // A rescan must not report the handled items again.
        r = scan(m);
        assertTrue(r.apps.isEmpty() && r.viruses.isEmpty());
    }

    @Test
    public void resolvedVirusesLeaveTheLevel() throws Exception {
        ProtectionService.getInstance().setProtectionEnabled(true);
        ProtectionService.getInstance().setRiskWarningDismissed(true);
        ShadowSettings.setCanDrawOverlays(true);
        install(PRIVACY);
        ScanManager m = fresh();
        scan(m);
        // With only PRIVACY installed, the level is RISKY and virus items exist; resolving them
        // lifts it to SAFE.
        assertEquals(asList(ScanLevel.RISKY, true), asList(m.getSecurityLevel(), m.hasVirusItems()));
        m.resolveVirusRisks();
        assertEquals(ScanLevel.SAFE, m.getSecurityLevel());
    }

    @Test
    public void junkIsRescannedOnlyAfterTheIntervalOfAtLeastTwoMinutes() throws Exception {
        // The interval is in seconds; 30 is below the floor, so two minutes apply.
        PrefUtils.putString(app(), ConfigManager.KEY, "{\"junkScanInterval\":30}");
        ScanManager m = fresh();
        write(app().getCacheDir(), "a", 100);
        // With no earlier junk time, the first scan finds the 100-byte file.
        assertEquals(100L, (long) scan(m).finished.get(0));
        // Cleaning removes a, so only the 70-byte b is left to find.
        m.cleanJunk();
        write(app().getCacheDir(), "b", 70);
        long now = System.currentTimeMillis();
        // 100 s since the last junk scan is under the 120 s floor, so junk is not rescanned and 0
        // is reported.
        PrefUtils.putLong(app(), Constant.AppPrefKey.APP_SCAN_JUNK_TIME, now - 100000);
        assertEquals(0L, (long) scan(m).finished.get(0));
        // 125 s passes the floor, so the 70 bytes are found.
        PrefUtils.putLong(app(), Constant.AppPrefKey.APP_SCAN_JUNK_TIME, now - 125000);
        assertEquals(70L, (long) scan(m).finished.get(0));
        PrefUtils.putString(app(), ConfigManager.KEY, "{\"junkScanInterval\":300}");
        m.cleanJunk();
        // With a 300 s interval, 200 s is too soon and 0 is reported.
        PrefUtils.putLong(app(), Constant.AppPrefKey.APP_SCAN_JUNK_TIME, now - 200000);
        assertEquals(0L, (long) scan(m).finished.get(0));
    }

    @Test
    public void weeklyResultFromBeforeThisWeekIsDropped() throws Exception {
        // updateTime is one millisecond before this week's start.
        String old = "{\"scanNum\":5,\"updateTime\":" + (TimeUtils.getWeekStart() - 1) + "}";
        PrefUtils.putString(app(), "WEEK_RESULT_KEY", old);
        PrefUtils.putString(app(), "GLOBR_RESULT_KEY", old);
        ScanManager m = fresh();
        // The weekly result from before this week is dropped to zero on load, while the global one
        // with the same data keeps its five scans.
        assertEquals(0, m.getWeekResult().scanNum);
        assertEquals(5, m.getGlobalResult().scanNum);
        // An updateTime equal to the week start still counts as this week.
        PrefUtils.putString(app(), "WEEK_RESULT_KEY", "{\"scanNum\":5,\"updateTime\":" + TimeUtils.getWeekStart() + "}");
        assertEquals(5, fresh().getWeekResult().scanNum);
    }

    // Helpers: a new process's ScanManager, the looper, inputs, a listener, the browser.

    static final String VIRUS = "com.sms.premium.sender", PRIVACY = "com.flashlight.tracker.free";

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** As at a process start: the Application's init builds a new instance. */
    static ScanManager fresh() throws Exception {
        // The private static instance is cleared by reflection so init builds a new manager. Only
        // preferences and other static state carry over.
        Field field = ScanManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        ScanManager.init(app());
        return ScanManager.getInstance();
    }

    static void idle(long seconds) {
        // Runs the main looper tasks that fall due within the given seconds of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void install(String... packageNames) {
        for (String name : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // The package manager shadow needs applicationInfo carrying the same package name.
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app().getPackageManager()).installPackage(info);
        }
    }

    static File write(File dir, String name, int size) throws IOException {
        // Creates missing folders, then writes size zero bytes, replacing any existing file.
        dir.mkdirs();
        File file = new File(dir, name);
        java.nio.file.Files.write(file.toPath(), new byte[size]);
        return file;
    }

    static void clip(String text) {
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    static class Recorder implements ScanListener {
        /**
         * Stages and progress values in the order they were heard.
         */
        List<Object> heard = new ArrayList<Object>();
        /**
         * One junk size per completed scan.
         */
        List<Long> finished = new ArrayList<Long>();
        /**
         * Null until onVirusScanFinished; the cancel test relies on this to tell that the virus
         * stage never completed.
         */
        Map<String, ThreatItem> apps, viruses;
        /**
         * -1 until an issue count is reported.
         */
        int issues = -1;
        ScanLevel level;

        public void onStageChanged(ScanStage stage) { heard.add(stage); }
        public void onMessage(String message) { }
        public void onProgress(float value) { heard.add(value); }
        public void onPreScanFinished() { }
        public void onVirusScanFinished(Map<String, ThreatItem> a, Map<String, ThreatItem> v, long total) { apps = a; viruses = v; }
        public void onIssueCountReady(int count) { issues = count; }
        public void onScanFinished(long junkSize) { finished.add(junkSize); }
        public void onLevelChanged(ScanLevel oldLevel, ScanLevel newLevel) { level = newLevel; }
    }

    static Recorder scan(ScanManager m) {
        Recorder recorder = new Recorder();
        m.startScan(recorder);
        // 30 seconds of fake time is enough for a scan in these tests to finish.
        idle(30);
        return recorder;
    }

    /** Another app's process holds memory, which Robolectric's ActivityManager does not report. */
    @Implements(ActivityManager.class)
    public static class AppWithMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Returns one entry whatever pids are asked for.
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 40;
            return new Debug.MemoryInfo[]{info};
        }
    }

    /** The browser's provider: history (title, url) and searches; a delete empties the table. */
    public static class Browser extends ContentProvider {
        static List<String[]> history = new ArrayList<String[]>(), searches = new ArrayList<String[]>();

        /**
         * The bookmarks path selects history; any other path is treated as searches.
         */
        List<String[]> rows(Uri uri) { return uri.getLastPathSegment().equals("bookmarks") ? history : searches; }
        public boolean onCreate() { history.clear(); searches.clear(); return true; }
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String[] row : rows(uri)) cursor.addRow(row);
            return cursor;
        }
        /**
         * A delete clears the whole list, ignoring the selection, and reports 0 rows.
         */
        public int delete(Uri uri, String s, String[] a) { rows(uri).clear(); return 0; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        public String getType(Uri uri) { return null; }
    }
}
