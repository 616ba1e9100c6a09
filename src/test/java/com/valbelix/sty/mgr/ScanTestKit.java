package com.valbelix.sty.mgr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.rendador.ScanLevel;
import net.rendador.ScanListener;
import net.rendador.ScanStage;
import net.rendador.ThreatItem;
import org.robolectric.RuntimeEnvironment;

/** Shared by the ScanManager tests: a new process's ScanManager, the looper, inputs, a listener. */
class ScanTestKit {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** As after a process start: the Application's init builds a new instance. */
    static ScanManager fresh() throws Exception {
        Field field = ScanManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        ScanManager.init(app());
        return ScanManager.getInstance();
    }

    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static PackageInfo install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
        return info;
    }

    static File write(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    static class Recorder implements ScanListener {
        List<ScanStage> stages = new ArrayList<ScanStage>();
        List<Float> progress = new ArrayList<Float>();
        List<Long> finished = new ArrayList<Long>();
        Map<String, ThreatItem> apps;
        Map<String, ThreatItem> viruses;
        int issues = -1;
        ScanLevel level;

        public void onStageChanged(ScanStage stage) { stages.add(stage); }
        public void onMessage(String message) { }
        public void onProgress(float value) { progress.add(value); }
        public void onPreScanFinished() { }
        public void onVirusScanFinished(Map<String, ThreatItem> a, Map<String, ThreatItem> v, long total) { apps = a; viruses = v; }
        public void onIssueCountReady(int count) { issues = count; }
        public void onScanFinished(long junkSize) { finished.add(junkSize); }
        public void onLevelChanged(ScanLevel oldLevel, ScanLevel newLevel) { level = newLevel; }
    }

    static Recorder scan(ScanManager manager) {
        Recorder recorder = new Recorder();
        manager.startScan(recorder);
        idle(30);
        return recorder;
    }

    /** The browser's provider: history rows (title, url) and searches; delete empties a table. */
    public static class Browser extends ContentProvider {
        static List<String[]> history = new ArrayList<String[]>();
        static List<String[]> searches = new ArrayList<String[]>();

        List<String[]> rows(Uri uri) {
            return uri.getLastPathSegment().equals("bookmarks") ? history : searches;
        }

        public boolean onCreate() { history.clear(); searches.clear(); return true; }
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String[] row : rows(uri)) cursor.addRow(row);
            return cursor;
        }
        public int delete(Uri uri, String s, String[] a) { int n = rows(uri).size(); rows(uri).clear(); return n; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        public String getType(Uri uri) { return null; }
    }
}
