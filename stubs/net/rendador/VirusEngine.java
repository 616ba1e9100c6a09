/*
 * A scan first posts one setup step that loads the signatures and queues each installed package,
 * plus the external storage root for a deep scan; Scan.run then reposts itself, draining packages
 * before folders, and each match goes both into the scan's lists and into the engine-wide allRisks
 * map used by findRisk and handle. Handled keys persist in the virus_engine preferences, while
 * allRisks lives only in memory.
 */
package net.rendador;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.AppContextHolder;

/**
 * Small working replacement for the antivirus engine: checks the installed packages and, in a deep
 * scan, the APK files on external storage against the signature list shipped in assets. A match of
 * kind "virus" is a malicious app (apps, ThreatAction.VIRUS), of kind "risk" a privacy risk
 * (viruses, ThreatAction.RISK). Whitelisted packages and threats already handled are skipped. The
 * work runs in steps on the main looper, one package or folder a step.
 */
public class VirusEngine
{
    private static final String SIGNATURES = "virus_signatures.txt";
    private static final String PREFS = "virus_engine";
    private static final String HANDLED = "handled";
    private static final VirusEngine instance = new VirusEngine();

    private List<String> whiteList = new ArrayList<String>();
    private final Map<String, ThreatItem> allRisks = new HashMap<String, ThreatItem>();
    private Scan current;

    public static VirusEngine getInstance()
    {
        return instance;
    }

    public void setWhiteList(List<String> whiteList)
    {
        this.whiteList = whiteList;
    }

    public void scan(VirusScanCallback callback, boolean deep)
    {
        current = new Scan(callback, deep);
        current.start();
    }

    public void deepScan(VirusScanCallback callback)
    {
        scan(callback, true);
    }

    /**
     * The running scan stops and reports nothing more.
     */
    public void cancel()
    {
        if (current != null)
        {
            current.cancelled = true;
            current = null;
        }
    }

    /**
     * Records the threat as handled, so no later scan reports it; true if it was not recorded yet.
     */
    public boolean handle(ThreatItem item)
    {
        allRisks.remove(item.getKey());
        // The stored set is copied before adding, since the set getStringSet returns must not be
        // modified.
        Set<String> handled = new HashSet<String>(prefs().getStringSet(HANDLED, new HashSet<String>()));
        boolean added = handled.add(item.getKey());
        prefs().edit().putStringSet(HANDLED, handled).apply();
        return added;
    }

    public int handleAll(List<ThreatItem> items)
    {
        int count = 0;
        for (ThreatItem item : items)
        {
            if (handle(item))
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Every threat found since the cache was last cleared and not handled since.
     */
    public Map<String, ThreatItem> getAllRisks()
    {
        return allRisks;
    }

    /**
     * The cached threat of this file or package while it is still there, else null.
     */
    public RiskRecord findRisk(String fileName)
    {
        ThreatItem item = allRisks.get(fileName);
        if (item == null)
        {
            return null;
        }
        boolean present;
        if (item.getPackageName() != null)
        {
            present = PackageUtils.isInstalled(context(), item.getPackageName());
        }
        else
        {
            present = FileUtils.exists(item.getPath());
        }
        if (!present)
        {
            allRisks.remove(fileName);
            return null;
        }
        return new RiskRecord(item);
    }

    public void clearCache()
    {
        allRisks.clear();
    }

    private static Context context()
    {
        return AppContextHolder.getContext();
    }

    private SharedPreferences prefs()
    {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private boolean isHandled(String key)
    {
        return prefs().getStringSet(HANDLED, new HashSet<String>()).contains(key);
    }

    /**
     * Lines "package|kind|threat name"; # starts a comment.
     */
    private static Map<String, String[]> loadSignatures(Context context)
    {
        Map<String, String[]> signatures = new HashMap<String, String[]>();
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(SIGNATURES), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
            {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                {
                    continue;
                }
                // split takes a regex, so the bar is escaped; a line with any other count of
                // fields is skipped.
                String[] parts = line.split("\\|");
                if (parts.length == 3)
                {
                    signatures.put(parts[0].trim(), new String[]{parts[1].trim(), parts[2].trim()});
                }
            }
            reader.close();
        }
        catch (IOException e)
        {
            signatures.clear();
        }
        return signatures;
    }

    private class Scan implements Runnable
    {
        private final VirusScanCallback callback;
        private final boolean deep;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final LinkedList<String> packages = new LinkedList<String>();
        private final LinkedList<File> folders = new LinkedList<File>();
        private final List<ThreatItem> apps = new ArrayList<ThreatItem>();
        private final List<ThreatItem> viruses = new ArrayList<ThreatItem>();
        private Map<String, String[]> signatures;
        private boolean cancelled;
        private long total;

        Scan(VirusScanCallback callback, boolean deep)
        {
            this.callback = callback;
            this.deep = deep;
        }

        void start()
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (cancelled)
                    {
                        return;
                    }
                    Context context = context();
                    signatures = loadSignatures(context);
                    for (PackageInfo info : context.getPackageManager().getInstalledPackages(0))
                    {
                        packages.add(info.packageName);
                    }
                    if (deep)
                    {
                        folders.add(Environment.getExternalStorageDirectory());
                    }
                    callback.onScanStart(packages.size());
                    handler.post(Scan.this);
                }
            });
        }

        @Override
        public void run()
        {
            if (cancelled)
            {
                return;
            }
            Context context = context();
            if (!packages.isEmpty())
            {
                String packageName = packages.poll();
                total++;
                if (!whiteList.contains(packageName) && !isHandled(packageName))
                {
                    String path;
                    try
                    {
                        path = context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        path = null;
                    }
                    found(packageName, packageName, path);
                }
                // Progress is done over done plus queued, so in a deep scan it can fall as
                // subfolders are queued: after 3 of 10 packages with the root folder queued it is
                // 3 * 100 / (3 + 7 + 1), about 27.
                callback.onProgress(total * 100f / (total + packages.size() + folders.size()), total);
            }
            else if (!folders.isEmpty())
            {
                File folder = folders.poll();
                callback.onFolderUpdate(String.valueOf(total), folder.getName(), folder.getAbsolutePath());
                File[] files = folder.listFiles();
                if (files != null)
                {
                    for (File file : files)
                    {
                        if (file.isDirectory())
                        {
                            folders.add(file);
                        }
                        else if (file.getName().toLowerCase().endsWith(".apk"))
                        {
                            checkFile(context, file);
                        }
                    }
                }
                total++;
                callback.onProgress(total * 100f / (total + packages.size() + folders.size()), total);
            }
            else
            {
                // Clearing current before the callback lets a new scan started from onScanFinished
                // stay the current one.
                current = null;
                callback.onScanFinished(apps, viruses, total, true);
                return;
            }
            handler.post(this);
        }

        private void checkFile(Context context, File file)
        {
            String path = file.getAbsolutePath();
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
            if (info != null && !whiteList.contains(info.packageName) && !isHandled(path))
            {
                found(info.packageName, null, path);
            }
        }

        /**
         * An app threat is keyed by its package, a file threat (packageName null) by its path.
         */
        private void found(String signatureKey, String packageName, String path)
        {
            String[] signature = signatures.get(signatureKey);
            if (signature == null)
            {
                return;
            }
            boolean virus = "virus".equals(signature[0]);
            String id = packageName != null ? packageName : path;
            ThreatItem item = new ThreatItem(id, signature[1], packageName, path,
                    virus ? ThreatAction.VIRUS.value() : ThreatAction.RISK.value());
            if (virus)
            {
                apps.add(item);
            }
            else
            {
                viruses.add(item);
            }
            allRisks.put(item.getKey(), item);
        }
    }
}
