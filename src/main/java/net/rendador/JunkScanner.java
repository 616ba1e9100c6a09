/*
 * A singleton that fills one JunkHeadInfo per JunkType, in the enum's order, then lets clean empty
 * them. scan walks app cache folders, then all of external storage while sorting .apk, .log and
 * .tmp files, then other apps' processes, and reports counts and refreshes to the callback. clean
 * deletes the found files or kills the found apps. It acts on the heads of the last scan and uses
 * the context saved there, so scan must run first.
 */
package net.rendador;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cl.data.JunkType;
import com.google.android.gms.cl.manager.AppManager;
import com.valbelix.sty.Iface.CleanScanCallBack;
import com.valbelix.sty.entity.JunkHeadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds junk, one head a JunkType in its order: the files in app cache folders, APK installer
 * files and .log/.tmp files on storage, and the memory of other apps' running processes (last).
 */
public class JunkScanner
{
    private static final JunkScanner instance = new JunkScanner();
    /**
     * Indexed by JunkType ordinal: position i holds the head for JunkType.values()[i], which every
     * get(type.ordinal()) lookup relies on.
     */
    private final List<JunkHeadInfo> heads = new ArrayList<JunkHeadInfo>();
    /**
     * Application context from the last scan, which clean uses to kill apps.
     */
    private Context context;

    public static JunkScanner getInstance()
    {
        return instance;
    }

    /**
     * The live list, not a copy; the next scan clears and refills it.
     */
    public List<JunkHeadInfo> getJunkHeads()
    {
        return heads;
    }

    /**
     * Scans on the main looper and calls back there.
     */
    public void scan(final Context context, final CleanScanCallBack callBack)
    {
        // The application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        // The work runs later on the main thread as one posted task, so scan returns before any
        // callback fires.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callBack.onScanStart();
                // Rebuilt on each scan, so no results carry over, and built in enum order so the
                // lookups by ordinal find the right head.
                heads.clear();
                for (JunkType type : JunkType.values())
                {
                    heads.add(new JunkHeadInfo(type));
                }
                int count = 0;
                List<File> caches = new ArrayList<File>();
                // getExternalCacheDir may be null when storage is unavailable; collect counts a
                // null folder as empty.
                caches.add(context.getCacheDir());
                caches.add(context.getExternalCacheDir());
                File data = new File(Environment.getExternalStorageDirectory(), "Android/data");
                for (PackageInfo info : context.getPackageManager().getInstalledPackages(0))
                {
                    // This app's own external cache is already in the list from
                    // getExternalCacheDir, so its package is skipped.
                    if (!info.packageName.equals(context.getPackageName()))
                    {
                        caches.add(new File(new File(data, info.packageName), "cache"));
                    }
                }
                for (File cache : caches)
                {
                    // Cache files all go to the cache head, unsorted.
                    count += collect(cache, heads.get(JunkType.CACHEJUNK.ordinal()), false);
                }
                // The count so far is reported as a string; the next report adds the files found
                // on storage.
                callBack.onScanFileChange(String.valueOf(count));
                callBack.onRefresh();
                // Runs after the caches: collect skips paths that any head already holds, so cache
                // files under external storage are not counted again, and an .apk inside a cache
                // stays in the cache head.
                count += collect(Environment.getExternalStorageDirectory(), null, true);
                callBack.onScanFileChange(String.valueOf(count));
                callBack.onRefresh();
                // Processes are not added to the reported file count.
                collectProcesses(context, heads.get(JunkType.MEMORYJUNK.ordinal()));
                callBack.onRefresh();
                callBack.onAllFinish();
            }
        });
    }

    /**
     * Removes what the last scan found, in each head up to and including the given type.
     */
    public void clean(JunkType last)
    {
        for (JunkHeadInfo head : heads)
        {
            // Heads are compared by enum ordinal, so clean(t) covers t and every type declared
            // before it.
            if (head.getType().ordinal() > last.ordinal())
            {
                continue;
            }
            // Memory items are package names, which are killed; every other head holds file paths,
            // which are deleted.
            if (head.getType() == JunkType.MEMORYJUNK)
            {
                for (String packageName : head.getItems())
                {
                    AppManager.killApp(context, packageName);
                }
            }
            else
            {
                for (String path : head.getItems())
                {
                    FileUtils.delete(path);
                }
            }
            // Emptied after acting, whatever each delete returned, so only the next scan decides
            // what is found again.
            head.clear();
        }
    }

    /**
     * Adds every file under the folder to the head, or, when sorting, the installer files to the
     * APK head and the log and temporary files to the temp head. Returns the count added.
     */
    private int collect(File folder, JunkHeadInfo head, boolean sort)
    {
        // A null folder, or one whose listFiles returns null, counts as empty.
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null)
        {
            return 0;
        }
        int count = 0;
        for (File file : files)
        {
            if (file.isDirectory())
            {
                // Subfolders are walked depth-first with the same head and sort flag.
                count += collect(file, head, sort);
                continue;
            }
            JunkHeadInfo target = head;
            // When sorting, the passed head is ignored and files with other extensions are left
            // out. Matching ignores case, so A.APK goes to the APK head.
            if (sort)
            {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".apk"))
                {
                    target = heads.get(JunkType.APKJUNK.ordinal());
                }
                else if (name.endsWith(".log") || name.endsWith(".tmp"))
                {
                    target = heads.get(JunkType.TEMPJUNK.ordinal());
                }
                else
                {
                    target = null;
                }
            }
            // Skipping paths that any head already holds keeps a file from being added or counted
            // twice.
            if (target != null && !isFound(file.getAbsolutePath()))
            {
                // The size in bytes, from File.length.
                target.add(file.getAbsolutePath(), file.length());
                count++;
            }
        }
        return count;
    }

    /**
     * A linear search through the items of every head, once for each file.
     */
    private boolean isFound(String path)
    {
        for (JunkHeadInfo head : heads)
        {
            if (head.getItems().contains(path))
            {
                return true;
            }
        }
        return false;
    }

    private void collectProcesses(Context context, JunkHeadInfo head)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null)
        {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes)
        {
            // Processes with no package, and this app's own, are skipped; for a shared process
            // only the first package is recorded.
            if (process.pkgList == null || process.pkgList.length == 0
                    || process.pkgList[0].equals(context.getPackageName()))
            {
                continue;
            }
            Debug.MemoryInfo[] memory = manager.getProcessMemoryInfo(new int[]{process.pid});
            // getTotalPss is in kilobytes, so it is multiplied by 1024 for bytes: 2048 KB becomes
            // 2,097,152. A missing reading adds the package with size 0.
            head.add(process.pkgList[0], memory != null && memory.length > 0 ? memory[0].getTotalPss() * 1024L : 0);
        }
    }
}
