/*
 * Keeps the findings of a security scan in memory (risky apps, viruses, browser and search
 * history, clipboard text and junk size) and derives one security level from them, reporting
 * changes to the ScanListener passed to startScan. startScan clears old findings, reads history
 * and clipboard at once, then starts the virus and junk scans. Their callbacks and the progress
 * animator meet through scanState, so the bar's final 90→100 run begins after both have finished.
 * The clean and ignore methods empty a finding, record what was done in currentResult and
 * recompute the level, while saveStatistics and saveProcessStatistics merge currentResult into
 * weekly and all-time totals kept as JSON in preferences. init must run before getInstance returns
 * an instance.
 */
package com.valbelix.sty.mgr;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.valbelix.sty.Iface.CleanScanCallBack;
import com.valbelix.sty.Iface.JunkCallBack;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.cm.clnlib.LibConstants;
import com.cm.clnlib.config.jsonbean.AppConfigBean;
import com.google.android.gms.cl.data.JunkType;
import com.google.android.gms.cl.manager.SensorManager;
import com.google.gson.Gson;
import com.tinna.bui.nupy.R;

import util.permission.window.WindowPermission;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rendador.LocaleInfo;
import net.rendador.JunkScanner;
import net.rendador.ProtectionService;
import net.rendador.HistoryUtils;
import net.rendador.PermissionUtils;
import net.rendador.PopView;
import net.rendador.StatsReporter;
import net.rendador.ConfigManager;
import net.rendador.ThreatNotifier;
import net.rendador.Analytics;
import net.rendador.TempUtils;
import net.rendador.FileUtils;
import net.rendador.PrefUtils;
import net.rendador.UrlTypeUtils;
import net.rendador.BackgroundTask;
import net.rendador.UsageAccessHelper;
import net.rendador.ProgressListener;
import net.rendador.ScanListener;
import net.rendador.VirusScanCallback;
import net.rendador.ProgressAnimator;
import net.rendador.VirusEngine;
import net.rendador.HandleState;
import net.rendador.ThreatAction;
import net.rendador.BrowserHistoryItem;
import net.rendador.RiskRecord;
import net.rendador.SearchHistoryItem;
import net.rendador.ScanLevel;
import net.rendador.ScanStage;
import net.rendador.ThreatItem;
import net.rendador.TimeUtils;

public class ScanManager {

    // 核心数据：风险、病毒、浏览历史、搜索历史、剪贴板、垃圾
    private Map<String, ThreatItem> riskItems = new HashMap<String, ThreatItem>();
    /**
     * Both maps are keyed by ThreatItem.getKey() and rebuilt from the engine's lists when a scan
     * finishes. Any riskItems entry pushes the level to DANGEROUS, while each virusItems entry
     * counts as one issue in getIssueCount.
     */
    private Map<String, ThreatItem> virusItems = new HashMap<String, ThreatItem>();
    private List<BrowserHistoryItem> browserHistory = new ArrayList<BrowserHistoryItem> ();
    private List<SearchHistoryItem> searchHistory = new ArrayList<SearchHistoryItem> ();
    /**
     * Summed from JunkScanner's heads in scanJunk and zeroed by resetScan, cleanJunk and
     * ignoreJunk. Any positive value yields the JUNK level when nothing ranks higher.
     */
    private long junkSize = 0;
    /**
     * Total reported by the last virus or deep scan; resetScan sets it back to 0.
     */
    private long scanTotal = 0;

    // 安全级别
    private ScanLevel securityLevel;

    //
    // 状态标志
    //
    private boolean startupWarning = false;
    /**
     * When true, updateSecurityLevel reports DANGEROUS, updateUsageGuide turns the usage guide off
     * and getVirusPendingCount counts it as one pending item.
     */
    private boolean virusPending = false;
    /**
     * Empty means no clipboard finding; any non-empty text counts as exactly one issue, however
     * long it is.
     */
    private String clipboardText = "";

    // 上下文
    private Context context;
    // 回调
    ScanListener listener;

    // 弹出窗口
    private WindowManager windowManager;

    //
    // 当前扫描的结果
    //
    private AppEntity.StatisticResult currentResult;
    // 全局结果
    final String globalResultKey = "GLOBR_RESULT_KEY";
    /**
     * All-time totals, loaded from JSON under globalResultKey and grown by every saveStatistics
     * and saveProcessStatistics call.
     */
    private AppEntity.StatisticResult globalResult;
    // 每周结果
    final String weekResultKey = "WEEK_RESULT_KEY";
    /**
     * Totals for the current week under weekResultKey. A copy whose updateTime falls before
     * TimeUtils.getWeekStart is replaced on load or reset before the next merge.
     */
    private AppEntity.StatisticResult weekResult;

    // 状态标志
    private boolean overlayAllowed = true;
    /**
     * Set by updateUsageGuide and cleared by markSpecialScan; when true it makes the level
     * DANGEROUS and adds one to getPendingCount.
     */
    private boolean usageGuideNeeded = false;
    private boolean disabled = false;
    /**
     * Set by checkDangerCard at each startScan and cleared by dismissDangerCard; while true the
     * level is DANGEROUS.
     */
    private boolean dangerCardNeeded = false;

    // json
    Gson gson = new Gson();

    /**
     * Only USAGE_PERMISSION_GUID and LOCKER_USAGE_STATE have a case in markSpecialScan; LOCK_STATE
     * and PAY_STATE pass through it with no effect.
     */
    public static enum SpecailScanType {
        USAGE_PERMISSION_GUID, LOCK_STATE, LOCKER_USAGE_STATE, PAY_STATE
    }

    /**
     * getPermissionLevel maps the number of granted permissions, 0 to 3, onto these values in
     * order.
     */
    public static enum PermissionLevelType {
        NONE, BASIC, WEEL, BEST
    }

    // 扫描进度
    ProgressAnimator progressTracker = new ProgressAnimator(new ProgressListener() {

        // Milestones are tied to animation runs started elsewhere: 15 is passed during the 5→75
        // run begun when the engine starts, 85 during the 75→90 run after it finishes, and 90 is
        // where that run stops. The 15 and 85 tests compare exact values, while the 90 test
        // truncates, so 90.0 up to 90.99 match. These branches call listener directly, so
        // startScan must have set one before the animator reports these values.
        @Override
        public void onProgress(float value) {
            if (value == 15f) {
                updateSecurityLevel();
                listener.onPreScanFinished();
            } else if (value == 85f) {
                listener.onIssueCountReady(getIssueCount());
                updateSecurityLevel();
            } else if ((int) value == 90) {
                // Finishes the bar only when the junk scan ended before the virus scan; otherwise
                // the junk callback in startScan starts the 90→100 run.
                if (scanState == AppEntity.ScanState.SCANJUNKEND) {
                    progressTracker.animate(90, 1000, 100);
                }
                updateSecurityLevel();
            } else if (value >= 100) {
                // Any value of 100 or more ends the scan for the listener, passing the junk size
                // found.
                updateSecurityLevel();
                listener.onScanFinished(junkSize);
            }

            // Every value, milestone or not, is forwarded after the milestone work is done.
            if (listener != null) {
                listener.onProgress(value);
            }
        }
    });
    /**
     * Coordinates the two scan callbacks: whichever finishes first moves it from START to its own
     * end state, and the later one reads that state to decide who starts the last run. END is set
     * only by the junk callback on the virus-first path.
     */
    AppEntity.ScanState scanState = AppEntity.ScanState.START;
    /**
     * Success flag from the engine's last onScanFinished; resetScan clears it.
     */
    private boolean scanComplete = false;

    /**
     * Stays null until init runs.
     */
    private static ScanManager instance;

    /**
     * Returns null before init has been called.
     */
    public static ScanManager getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance; later calls, whatever context they pass, leave it
     * unchanged.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new ScanManager(context);
        }
    }

    /**
     * Keeping the application context lets the long-lived singleton avoid holding an Activity. The
     * SAFE level set here is overwritten at once by loadResults.
     */
    private ScanManager(Context context) {
        this.context = context.getApplicationContext();
        securityLevel = ScanLevel.SAFE;
        loadResults();
    }

    /**
     * Clears the findings of the last scan and puts scanState back to START, so both callbacks of
     * the next scan coordinate from scratch. currentResult, the listener and securityLevel are
     * left as they are, and no level change is reported.
     */
    public void resetScan() {
        riskItems.clear();
        virusItems.clear();
        browserHistory.clear();
        searchHistory.clear();

        scanComplete = false;
        scanTotal = 0;
        junkSize = 0;
        clipboardText = "";
        scanState = AppEntity.ScanState.START;
    }

    /**
     * The virus engine gets the configured white list before any scan can run. Both stored results
     * are parsed with Gson; an empty string, or a parse that yields null, gives a fresh result
     * instead.
     */
    private void loadResults() {
        AppConfigBean config = ConfigManager.getConfig(context);
        VirusEngine.getInstance().setWhiteList(config.getAvlWhiteList());

        // 加载全局结果
        String json = PrefUtils.getString(context, globalResultKey);
        currentResult = new AppEntity.StatisticResult();
        if (!TextUtils.isEmpty(json)) {
            globalResult = gson.fromJson(json, AppEntity.StatisticResult.class);
            if (globalResult == null) {
                globalResult = new AppEntity.StatisticResult();
            }
        } else {
            globalResult = new AppEntity.StatisticResult();
        }

        // 加载每周结果
        json = PrefUtils.getString(context, weekResultKey);
        if (!TextUtils.isEmpty(json)) {
            weekResult = gson.fromJson(json, AppEntity.StatisticResult.class);
            if (weekResult == null) {
                // 如果结果无效，重置
                weekResult = new AppEntity.StatisticResult();
            } else {
                // A weekly result last updated before the current week start has updateTime below
                // start and is replaced by an empty one, so last week's counts never carry over.
                long start = TimeUtils.getWeekStart();
                // 如果结果属于上一周，重置
                if (weekResult.updateTime < start) {
                    weekResult = new AppEntity.StatisticResult();
                }
            }
        } else {
            weekResult = new AppEntity.StatisticResult();
        }
        // The level is derived from stored state only, since the in-memory maps and lists are
        // still empty here.
        securityLevel = computeSecurityLevel();
    }

    /**
     * Checks run in order and the first match wins: an engine scan in progress gives RISKY, a
     * saved DANGEROUS stays DANGEROUS, no recorded scan time or one at least twelve hours old
     * gives RISKY, and a newer scan returns RISKY only when RISKY was saved, else SAFE. Example:
     * last scan three hours ago with JUNK saved returns SAFE.
     */
    private ScanLevel computeSecurityLevel() {
        if (ProtectionService.getInstance().isScanning()) {
            return ScanLevel.RISKY;
        } else {
            String level = getSavedSecurityKey();
            // The saved value is the string form of a ScanLevel as written by saveSecurityLevel;
            // getSavedSecurityKey falls back to the RISKY form when nothing is stored.
            if (level.equals(ScanLevel.DANGEROUS + "")) {
                return ScanLevel.DANGEROUS;
            } else {
                // This timestamp comes from ProtectionService, a separate store from the
                // APP_SCAN_TIME preference that saveScanTime writes.
                long scanTime = ProtectionService.getInstance().getLong(ProtectionService.ScanKeys.LAST_SCAN_TIME, 0L);

                // 没有扫描时间
                if (scanTime == 0) {
                    return ScanLevel.RISKY;
                }
                // Example: a scan 13 hours ago gives a delta of 46,800,000, which is at least
                // 43,200,000 and so returns RISKY; at 25 hours the first branch returns the same.
                long delta = System.currentTimeMillis() - scanTime;
                // 如果超过一天的扫描时间，
                if (delta >= 86400000L) {
                    return ScanLevel.RISKY;
                } else if (delta >= 43200000L) {
                    // 如果超过半天
                    return ScanLevel.RISKY;
                } else {
                    // 中间时间扫描，为上次保存的级别，否则为安全级别
                    if (getSavedSecurityKey().equals(ScanLevel.RISKY + "")) {
                        return ScanLevel.RISKY;
                    } else if (getSavedSecurityKey().equals(ScanLevel.JUNK + "")) {
                        return ScanLevel.SAFE;
                    } else {
                        return ScanLevel.SAFE;
                    }
                }
            }
        }
    }

    //
    // SCAN SECTION
    //
    public void startScan(final ScanListener listener) {
        // clear items
        resetScan();

        // mark listener
        this.listener = listener;

        // Scan started
        progressTracker.animate(0, 500, 5);
        // Run order of a quick scan: clear findings, store the listener that progressTracker and
        // updateSecurityLevel call, start the bar from 0 to 5, then announce the stage, record the
        // scan time and reset currentResult before the checks below fill it again.
        this.listener.onStageChanged(ScanStage.START);
        Analytics.getInstance().logEvent(LibConstants.Event.SCAN,
                LibConstants.Event.QUICK_SCAN);
        //
        // save scan time
        saveScanTime();

        // reset current result
        resetCurrentResult();
        // saveStatistics turns any positive scanNum into one more scan in the weekly and global
        // totals.
        this.currentResult.scanNum = 1;

        //
        // STATE and COUNT
        //
        // Danger card flag
        checkDangerCard();

        // Usage guide flag
        updateUsageGuide(context);

        // Browser history
        if (ProtectionService.getInstance().isBrowserHistoryCheckEnabled()) {
            // Called for its side effect of replacing browserHistory; the returned count is not
            // needed here.
            getBrowserHistoryCount();
        }

        // Search history
        if (ProtectionService.getInstance().isSearchHistoryCheckEnabled()) {
            // Replaces searchHistory unless the read returns null.
            refreshSearchHistory();
        }

        // Clip board
        if (ProtectionService.getInstance().isClipboardCheckEnabled()) {
            // Fills clipboardText; a non-empty clipboard adds one issue.
            readClipboard();
        }
        // Virus scan step
        this.listener.onMessage("");
        // The quick virus scan is started before the junk scan; results of both arrive through
        // callbacks, and scanState lets them finish in either order.
        scanVirus(listener, false);

        // Scan Junk step
        scanJunk(new JunkCallBack() {
            @Override
            public void onFindJunk(long total) {
                // If the virus scan has not ended yet, only the state is advanced; the virus
                // callback keeps SCANJUNKEND and the progress listener finishes the bar at 90.
                junkSize = total;
                // When scanJunk answers from its interval check, this callback runs inside
                // scanJunk itself, so the state is still START unless the virus callback has
                // already run, and the total passed in is the 0 left by resetScan.
                if (scanState == AppEntity.ScanState.START) {
                    scanState = AppEntity.ScanState.SCANJUNKEND;
                } else if (scanState == AppEntity.ScanState.SCANVIRUSEND) {
                    // Virus-first path: the virus callback already sent the bar toward 90 and the
                    // 90 milestone did nothing, so this run to 100 finishes the scan. animate is
                    // called as (from, duration, to) throughout.
                    progressTracker.animate(90, 1000, 100);
                    scanState = AppEntity.ScanState.END;

                }
            }
        });
    }

    /**
     * Any engine scan in progress is cancelled before the new one starts; deep is passed to
     * VirusEngine unchanged, and startScan passes false.
     */
    protected void scanVirus(final ScanListener listener, boolean deep) {
        // 杀毒
        VirusEngine.getInstance().cancel();
        VirusEngine.getInstance().scan(new VirusScanCallback() {
            @Override
            public void onProgress(float value, long size) {
            }

            @Override
            public void onFolderUpdate(String id, String name, String path) {
                // Folder Update, Not Used
            }

            @Override
            public void onScanStart(long size) {
                // Runs the bar from 5 to 75 over 6000 while the engine works; riskItems is emptied
                // again when the engine's work begins.
                progressTracker.animate(5, 6000, 75);
                listener.onStageChanged(ScanStage.VIRUS);
                riskItems.clear();
            }

            @Override
            public void onScanFinished(List<ThreatItem> apps, List<ThreatItem> viruses, long total,
                          boolean success) {
                // Both maps are rebuilt from the engine's lists rather than merged, so an item the
                // engine no longer reports disappears.
                virusItems.clear();
                riskItems.clear();

                scanTotal = total;

                // make it consistent, we need to build dict
                for (ThreatItem item : apps) {
                    // Items sharing a key collapse to one entry, the later item in the list
                    // replacing the earlier one.
                    riskItems.put(item.getKey(), item);
                }

                for (ThreatItem item : viruses) {
                    virusItems.put(item.getKey(), item);
                }

                // The level is recomputed from the new maps before the listener receives them, so
                // any onLevelChanged call comes before onVirusScanFinished.
                updateSecurityLevel();

                scanComplete = success;
                listener.onVirusScanFinished(riskItems, virusItems, total);
                // The 75→90 run crosses 85, which reports the issue count, and ends at 90, where
                // the progress callback starts the last run only if the junk scan ended first.
                progressTracker.animate(75, 1000, 90);
                // If the junk scan has already moved the state to SCANJUNKEND, it is left there so
                // the 90 milestone can see it.
                if (scanState == AppEntity.ScanState.START) {
                    scanState = AppEntity.ScanState.SCANVIRUSEND;
                }
            }
        }, deep);
    }


    /**
     * If fewer than the configured interval seconds have passed since the saved junk clean time,
     * the current junkSize is reported without scanning. Example: an interval of 60 is raised to
     * 120, becoming 120,000; a junk time saved 30,000 ago then skips the scan and reports
     * junkSize, which after resetScan is 0.
     */
    public void scanJunk(final JunkCallBack callBack) {
        // Scan Junk step
        AppConfigBean config = ConfigManager.getConfig(this.context);
        long timeSpan = config.getJunkScanInterval();
        // Values of 120 or less, including zero and negatives, become 120, so junk scans are at
        // least 120 seconds apart.
        if (timeSpan <= 120) {
            timeSpan = 120;
        }
        // Converts seconds to milliseconds so the value can be compared with currentTimeMillis.
        timeSpan *= 1000;
        long currentTime = System.currentTimeMillis();
        if (currentTime < getJunkScanTime() + timeSpan) {
            if (callBack != null) {
                callBack.onFindJunk(junkSize);
            }
        } else {
            final JunkScanner scanner = JunkScanner.getInstance();
            scanner.scan(context, new CleanScanCallBack() {
                @Override
                public void onAllFinish() {
                    // Each head's total is added to the existing junkSize rather than replacing
                    // it; startScan zeroes it beforehand through resetScan, but a direct call adds
                    // on top of what is already there.
                    for (int k = 0; k < scanner.getJunkHeads().size(); k++) {
                        junkSize += scanner.getJunkHeads().get(k).getTotal();
                    }

                    // callBack may be null, in which case the scan only updates junkSize.
                    if (callBack != null) {
                        callBack.onFindJunk(junkSize);
                    }
                }

                @Override
                public void onScanStart() {
                }

                @Override
                public void onScanFileChange(String num) {
                }

                @Override
                public void onRefresh() {
                }
            });
        }
    }

    /**
     * Runs a full engine scan on the caller's own callback instead of the stored listener and
     * progress bar; only onScanFinished also updates this object's maps, counters and level.
     * currentResult is reset and marked as one deep scan for saveStatistics.
     */
    public void scanDeep(final VirusScanCallback callback) throws IOException, InterruptedException {
        Analytics.getInstance().logEvent(LibConstants.Event.SCAN,
                LibConstants.Event.DEEP_SCAN);

        // 全盘杀毒
        resetScan();

        // 重置结果
        resetCurrentResult();
        currentResult.deepScanNum = 1;

        VirusEngine.getInstance().deepScan(new VirusScanCallback() {
            @Override
            public void onProgress(float value, long size) {
                // The first three engine events are passed straight through to the caller.
                callback.onProgress(value, size);
            }

            @Override
            public void onFolderUpdate(String id, String name, String path) {
                callback.onFolderUpdate(id, name, path);
            }

            @Override
            public void onScanStart(long size) {
                callback.onScanStart(size);
            }

            @Override
            public void onScanFinished(List<ThreatItem> apps, List<ThreatItem> viruses, long total,
                          boolean success) {
                // resetScan clears the maps, history, clipboard text, junk size and scanTotal
                // before the deep results are stored, so findings of an earlier quick scan are
                // dropped here.
                resetScan();

                // make it consistent, we need to build dict
                for (ThreatItem item : apps) {
                    riskItems.put(item.getKey(), item);
                }

                for (ThreatItem item : viruses) {
                    virusItems.put(item.getKey(), item);
                }

                scanComplete = success;

                updateSecurityLevel();

                // The caller receives the same lists it was given, with the stored success flag.
                callback.onScanFinished(apps, viruses, total, scanComplete);

                // scanTotal is set after the caller's callback returns, so getScanTotal read
                // inside that callback still gives the 0 from resetScan.
                scanTotal = total;
            }
        });
    }

    /**
     * stopProgress only decides whether the running animation is stopped first; the bar is sent to
     * 0 afterwards in every case, with a 0→0 run over 200.
     */
    public void cancelScan(boolean stopProgress) {
        VirusEngine.getInstance().cancel();
        if (stopProgress) {
            progressTracker.stop();
        }
        progressTracker.animate(0, 200, 0);
    }

    public void release() {
    }

    private void saveUsageFlag(boolean shown) {
        // Read back by isUsageGuideShown; markSpecialScan sets it true when the guide is ignored
        // and false when it is resolved.
        ProtectionService.getInstance().putBoolean(ProtectionService.UsageKeys.GUIDE_SHOWN, shown);
    }

    private void saveUsageTime(long time) {
        // Read back by getUsageTime as the start of the wait before the guide may show again; 0 is
        // written when the guide is resolved.
        ProtectionService.getInstance().putLong(ProtectionService.UsageKeys.GUIDE_TIME, time);
    }

    /**
     * All four process counters are zeroed first, so after the call at most one of them is 1,
     * which saveProcessStatistics later adds for the same type. A type with no case leaves all
     * four at 0.
     */
    public void markProcessType(AppEntity.ProcessType type) {
        currentResult.cleanNum = 0;
        currentResult.batteryNum = 0;
        currentResult.boosterNum = 0;
        currentResult.coolerNum = 0;

        switch (type) {
            case CLEAN:
                currentResult.cleanNum = 1;
                break;
            case BATTERY:
                currentResult.batteryNum = 1;
                break;
            case PHONE_BOOST:
                currentResult.boosterNum = 1;
                break;
            case CPU_COOLER:
                currentResult.coolerNum = 1;
                break;
        }
    }

    /**
     * 标记特殊扫描类型，下面的操作直接修改result 最终会加到weekresult里面
     */
    public void markSpecialScan(SpecailScanType type, boolean resolved) {
        // Resolving the usage guide clears its shown flag and time; ignoring it records the
        // current time, so updateUsageGuide waits out the configured interval before asking again.
        // Either way the guide is hidden until updateUsageGuide runs next.
        switch (type) {
            case USAGE_PERMISSION_GUID:
                if (resolved) {
                    currentResult.usageNum = 1;
                    saveUsageFlag(false);
                    saveUsageTime(0);
                } else {
                    currentResult.ignoreUsageNum = 1;
                    saveUsageFlag(true);
                    saveUsageTime(System.currentTimeMillis());
                }
                usageGuideNeeded = false;
                break;
            case LOCKER_USAGE_STATE:
                if (resolved) {
                    // The lock usage answer is only recorded in currentResult; no other state
                    // changes.
                    currentResult.lockUsageNum = 1;
                } else {
                    currentResult.ignoreLockUsageNum = 1;
                }
                break;
        }
    }

    public void cleanJunk() {
        // Only the MEMORYJUNK type is passed to the scanner's clean call.
        JunkScanner.getInstance().clean(JunkType.MEMORYJUNK);
        currentResult.ignoreJunk = false;
        // The size is copied into currentResult before junkSize is zeroed, and saving the junk
        // time makes any scanJunk within the interval skip scanning.
        currentResult.junkSize = junkSize;

        saveJunkTime();
        junkSize = 0;
        updateSecurityLevel();
    }

    public void ignoreJunk() {
        // Ignored junk is recorded with its size, so saveStatistics counts it as a found problem
        // but adds 0 to the weekly and global junk totals.
        currentResult.ignoreJunk = true;
        currentResult.junkSize = junkSize;
        junkSize = 0;
        updateSecurityLevel();
    }

    public void clearBrowserHistory() {
        HistoryUtils.clearBrowserHistory(context);
        // The count is taken before the list is cleared; clearing first would record 0.
        currentResult.ignoreBrowserHistory = false;
        currentResult.browserHistoryNum = browserHistory.size();
        browserHistory.clear();
        updateSecurityLevel();
    }

    public void ignoreBrowserHistory() {
        // Ignoring records the same count as clearing and also empties the list, so the level
        // drops either way; only the ignore flag tells them apart.
        currentResult.ignoreBrowserHistory = true;
        currentResult.browserHistoryNum = browserHistory.size();
        browserHistory.clear();
        updateSecurityLevel();
    }

    public void clearSearchHistory() {
        HistoryUtils.clearSearchHistory(context);
        // As with browser history, the count is recorded before the list is emptied.
        currentResult.ignoreSearchHistory = false;
        currentResult.searchHistoryNum = searchHistory.size();
        searchHistory.clear();
        updateSecurityLevel();
    }

    public void ignoreSearchHistory() {
        currentResult.ignoreSearchHistory = true;
        currentResult.searchHistoryNum = searchHistory.size();
        searchHistory.clear();
        updateSecurityLevel();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void cleanClipboard() {
        // clipboard is set to 1 rather than a length, since a clipboard finding counts as one
        // issue.
        currentResult.ignoreClipBoard = false;
        currentResult.clipboard = 1;
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardText = "";
        // Overwrites the system clipboard with an empty string through
        // android.content.ClipboardManager's text API, which needs API 11 (HONEYCOMB).
        clipboard.setText("");

        updateSecurityLevel();
    }

    public void ignoreClipboard() {
        // Only the in-memory copy is emptied; the system clipboard keeps its text.
        currentResult.ignoreClipBoard = true;
        currentResult.clipboard = 1;
        clipboardText = "";
        updateSecurityLevel();
    }

    /**
     * Every virus is marked IGNORED before ignoreRiskItems sees it, so each one takes the handled
     * branch there and reaches VirusEngine.handleAll in one of its two lists; the map is then
     * cleared.
     */
    public void ignoreVirusItems() {
        List<ThreatItem> toHandles = new ArrayList<ThreatItem>();
        for (ThreatItem item : virusItems.values()) {
            item.setHandleState(HandleState.IGNORED.value());
            toHandles.add(item);
        }

        ignoreRiskItems(toHandles);
        virusItems.clear();
        updateSecurityLevel();
    }

    public void cleanVirusItems() {
        // The values are copied into a list first because resolveRiskItem removes entries from
        // virusItems, and removing from a HashMap while iterating its values would throw
        // ConcurrentModificationException.
        List<ThreatItem> toHandles = new ArrayList<ThreatItem>();
        for (ThreatItem item : virusItems.values()) {
            toHandles.add(item);
        }

        for (int k = 0; k < toHandles.size(); k++) {
            resolveRiskItem(toHandles.get(k));
        }
        // Any entry that removeRiskItem left in place is dropped here, so the map is empty
        // afterwards.
        virusItems.clear();
        updateSecurityLevel();
    }

    public void resolveVirusRisks() {
        // 病毒添加到成功的解决
        if (currentResult.resolveRiskNum < virusItems.size()) {
            // resolveRiskNum only rises: 2 recorded with 5 viruses pending becomes 5, while 6
            // recorded stays 6.
            currentResult.resolveRiskNum = virusItems.size();
        }

        // The map is cleared first, so the level no longer counts the resolved viruses.
        virusItems.clear();

        updateSecurityLevel();
    }

    public void resetCurrentResult() {
        // The same object is reused, so a reference taken from getCurrentResult sees the result of
        // reset.
        if (currentResult != null) {
            currentResult.reset();
        }
    }

    public void resolveRiskItem(final ThreatItem item) {
        // The state is set before removeRiskItem so the item is counted as uninstalled; the file
        // at its path is deleted only if it exists.
        item.setHandleState(HandleState.UNINSTALLED.value());
        if (FileUtils.exists(item.getPath())) {
            FileUtils.delete(item.getPath());

        }
        removeRiskItem(item);
    }

    public void ignoreRiskItem(final ThreatItem item) {
        // Marked IGNORED first so removeRiskItem takes it out of the maps and counts it under the
        // ignore counters.
        item.setHandleState(HandleState.IGNORED.value());
        removeRiskItem(item);
    }

    /**
     * Items already handled are removed from a map, lose their notification and are split by
     * threat action into viruses and risks; unhandled items only join the risk list.
     * VirusEngine.handleAll's return value for each list is added to the matching ignore counter.
     */
    public void ignoreRiskItems(List<ThreatItem> items) {
        List<ThreatItem> ignoredViruses = new ArrayList<ThreatItem>();
        List<ThreatItem> ignoredRisks = new ArrayList<ThreatItem>();

        // 如果解决的风险小于风险的条目，调整为当时的风险个数
        if (currentResult.resolveRiskNum < virusItems.size()) {
            // Same high-water rule as resolveVirusRisks, applied before any item is removed.
            currentResult.resolveRiskNum = virusItems.size();
        }

        for (ThreatItem item : items) {
            // 已处理
            if (item.getHandleState() != HandleState.NONE.value()) {
                // A handled VIRUS-action item is removed from riskItems; any other handled item is
                // removed from virusItems. Both drop the item's notification by id.
                if (item.getThreatAction() == ThreatAction.VIRUS.value()) {
                    ignoredViruses.add(item);
                    riskItems.remove(item.getKey());
                    ThreatNotifier.getInstance(context)
                            .remove(item.getId());
                } else {
                    ignoredRisks.add(item);
                    virusItems.remove(item.getKey());
                    ThreatNotifier.getInstance(context)
                            .remove(item.getId());
                }
            }
            // 未处理
            else {
                ignoredRisks.add(item);
            }
        }

        // 忽略的风险
        currentResult.ignoreRiskNum += VirusEngine.getInstance().handleAll(ignoredRisks);
        // 忽略的病毒
        currentResult.ignoreVirusNum += VirusEngine.getInstance().handleAll(ignoredViruses);

        // 更新
        updateSecurityLevel();
    }

    /**
     * Raises resolveRiskNum to the pending virus count, removes a handled item from the first map
     * holding its key (riskItems before virusItems) along with its notification, then counts it by
     * handle state and threat action when VirusEngine.handle returns true.
     */
    private void removeRiskItem(final ThreatItem item) {
        if (currentResult.resolveRiskNum < virusItems.size()) {
            currentResult.resolveRiskNum = virusItems.size();
        }

        // 操作后类型
        if (item.getHandleState() != HandleState.NONE.value()) {
            if (riskItems.containsKey(item.getKey())) {
                riskItems.remove(item.getKey());
                ThreatNotifier.getInstance(context)
                        .remove(item.getId());
            } else if (virusItems.containsKey(item.getKey())) {
                ThreatNotifier.getInstance(context).remove(item.getId());
                virusItems.remove(item.getKey());
            }
        }

        // 记录处理结果
        if (VirusEngine.getInstance().handle(item)) {
            if (item.getHandleState() == HandleState.UNINSTALLED.value()) {
                if (item.getThreatAction() == ThreatAction.RISK.value()) {
                    currentResult.uninstallRiskNum++;
                } else if (item.getThreatAction() == ThreatAction.VIRUS.value()) {
                    currentResult.uninstallVirusNum++;
                }
            } else if (item.getHandleState() == HandleState.IGNORED.value()) {
                if (item.getThreatAction() == ThreatAction.RISK.value()) {
                    currentResult.ignoreRiskNum++;
                } else if (item.getThreatAction() == ThreatAction.VIRUS.value()) {
                    currentResult.ignoreVirusNum++;
                }
            }
        }

        // 重设危险级别和数字
        if (riskItems.size() == 0 || virusItems.size() == 0) {
            updateSecurityLevel();
        }
    }

    /**
     * 保存统计信息
     * <p/>
     * 分为一周的，和第一次到现在的命令使用量
     */
    public void saveStatistics() {
        // WEEK
        long weekStart = TimeUtils.getWeekStart();
        // Folds currentResult into the weekly and global totals and saves both as JSON.
        // currentResult itself is not reset here, so a second call without resetCurrentResult adds
        // the same session again.
        if (weekResult == null) {
            weekResult = new AppEntity.StatisticResult();
        }

        // 如果上一次更新的时间早于本周开始，重置
        if (weekResult.updateTime < weekStart) {
            // Unlike loadResults, a stale weekly result is reset in place rather than replaced.
            weekResult.reset();
        }

        // WEEK
        // problem:
        // Virus: IGNORE + UNINSTALL + PROTECT
        int week_fond_virus_num = currentResult.uninstallVirusNum;
        // The virus part of the problem count sums uninstalled and ignored viruses plus
        // protectionNum.
        week_fond_virus_num += currentResult.ignoreVirusNum;
        week_fond_virus_num += currentResult.protectionNum;

        // Usage
        int usage_num = (currentResult.usageNum + currentResult.ignoreUsageNum) > 0 ? 1 : 0;

        // Pay
        int pay_num = (currentResult.payStateNum + currentResult.ignorePayStateNum) > 0 ? 1 : 0;

        // Lock
        int lock_num = (currentResult.lockStateNum + currentResult.ignoreLockStateNum) > 0 ? 1 : 0;

        // Lock Usage
        int lock_Usage_num = (currentResult.lockUsageNum + currentResult.ignoreLockUsageNum) > 0 ? 1 : 0;

        // Browser
        int browser_h_num = currentResult.browserHistoryNum > 0 ? 1 : 0;

        // Search
        int search_h_num = currentResult.searchHistoryNum > 0 ? 1 : 0;

        // Clipboard
        int clipboard_num = currentResult.clipboard > 0 ? 1 : 0;

        // Risk
        int risk_num = currentResult.resolveRiskNum > 0 ? 1 : 0;

        // Junk
        int junk_num = currentResult.junkSize > 0 ? 1 : 0;

        // Apart from fondRiskWarning and the virus sum, each category adds at most one. Example:
        // fondRiskWarning 0, 2 uninstalled and 1 ignored virus, protectionNum 1, 30 browser
        // entries and some junk give 0 + 4 + 1 + 1 = 6.
        int week_fond_problem_num = currentResult.fondRiskWarning + week_fond_virus_num + usage_num + pay_num
                + lock_num + lock_Usage_num + risk_num + browser_h_num + search_h_num
                + clipboard_num + junk_num;

        // The computed count is stored back on currentResult before it is added to the totals.
        currentResult.fondProblemNum = week_fond_problem_num;

        //
        // 使用本次扫描结果的结果更新本周的扫描结果
        //
        weekResult.fondProblemNum += currentResult.fondProblemNum;
        weekResult.ignoreVirusNum += currentResult.ignoreVirusNum;
        weekResult.uninstallVirusNum += currentResult.uninstallVirusNum;
        weekResult.resolveRiskNum += currentResult.resolveRiskNum;
        // Most session counters enter the totals as 0 or 1 through counted, while fondProblemNum,
        // the virus counts, resolveRiskNum, the history counts and the junk size are added in
        // full.
        int counted = currentResult.fondRiskWarning > 0 ? 1 : 0;
        weekResult.fondRiskWarning += counted;
        counted = currentResult.protectionNum > 0 ? 1 : 0;
        weekResult.protectionNum += counted;
        counted = currentResult.usageNum > 0 ? 1 : 0;
        weekResult.usageNum += counted;
        counted = currentResult.payStateNum > 0 ? 1 : 0;
        weekResult.payStateNum += counted;
        counted = currentResult.ignorePayStateNum > 0 ? 1 : 0;
        weekResult.ignorePayStateNum += counted;
        counted = currentResult.ignoreUsageNum > 0 ? 1 : 0;
        weekResult.ignoreUsageNum += counted;
        counted = currentResult.lockUsageNum > 0 ? 1 : 0;
        weekResult.lockUsageNum += counted;
        counted = currentResult.ignoreLockUsageNum > 0 ? 1 : 0;
        weekResult.ignoreLockUsageNum += counted;
        counted = currentResult.lockStateNum > 0 ? 1 : 0;
        weekResult.lockStateNum += counted;
        counted = currentResult.ignoreLockStateNum > 0 ? 1 : 0;
        weekResult.ignoreLockStateNum += counted;
        // Junk size is added only when it was cleaned, not ignored.
        weekResult.junkSize += currentResult.ignoreJunk ? 0 : currentResult.junkSize;
        weekResult.browserHistoryNum += currentResult.browserHistoryNum;
        weekResult.searchHistoryNum += currentResult.searchHistoryNum;
        counted = currentResult.clipboard > 0 ? 1 : 0;
        weekResult.clipboard += counted;
        counted = currentResult.scanNum > 0 ? 1 : 0;
        weekResult.scanNum += counted;
        counted = currentResult.deepScanNum > 0 ? 1 : 0;
        weekResult.deepScanNum += counted;
        counted = currentResult.junkScanNum > 0 ? 1 : 0;
        weekResult.junkScanNum += counted;
        counted = currentResult.boosterNum > 0 ? 1 : 0;
        weekResult.boosterNum += counted;
        counted = currentResult.cleanNum > 0 ? 1 : 0;
        weekResult.cleanNum += counted;
        counted = currentResult.coolerNum > 0 ? 1 : 0;
        weekResult.coolerNum += counted;
        counted = currentResult.batteryNum > 0 ? 1 : 0;
        weekResult.batteryNum += counted;
        // The update time marks the week this result belongs to, so a later week's load or merge
        // starts it over.
        weekResult.updateTime = Calendar.getInstance().getTimeInMillis();
        String sJson = gson.toJson(weekResult, AppEntity.StatisticResult.class);
        // The whole weekly result is written back under weekResultKey on every call.
        PrefUtils.putString(context, weekResultKey, sJson);

        //
        // 使用本次扫描结果的结果更新全局的扫描结果
        //
        globalResult.fondProblemNum += currentResult.fondProblemNum;
        // Same merge as the weekly one, but the global result is not reset when a new week starts.
        globalResult.ignoreVirusNum += currentResult.ignoreVirusNum;
        globalResult.uninstallVirusNum += currentResult.uninstallVirusNum;
        globalResult.resolveRiskNum += currentResult.resolveRiskNum;
        counted = currentResult.protectionNum > 0 ? 1 : 0;
        globalResult.protectionNum += counted;
        counted = currentResult.fondRiskWarning > 0 ? 1 : 0;
        globalResult.fondRiskWarning += counted;
        counted = currentResult.usageNum > 0 ? 1 : 0;
        globalResult.usageNum += counted;
        counted = currentResult.payStateNum > 0 ? 1 : 0;
        globalResult.payStateNum += counted;
        counted = currentResult.ignorePayStateNum > 0 ? 1 : 0;
        globalResult.ignorePayStateNum += counted;
        counted = currentResult.ignoreUsageNum > 0 ? 1 : 0;
        globalResult.ignoreUsageNum += counted;
        counted = currentResult.lockUsageNum > 0 ? 1 : 0;
        globalResult.lockUsageNum += counted;
        counted = currentResult.ignoreLockUsageNum > 0 ? 1 : 0;
        globalResult.ignoreLockUsageNum += counted;
        counted = currentResult.lockStateNum > 0 ? 1 : 0;
        globalResult.lockStateNum += counted;
        counted = currentResult.ignoreLockStateNum > 0 ? 1 : 0;
        globalResult.ignoreLockStateNum += counted;
        globalResult.junkSize += currentResult.ignoreJunk ? 0 : currentResult.junkSize;
        globalResult.browserHistoryNum += currentResult.browserHistoryNum;
        globalResult.searchHistoryNum += currentResult.searchHistoryNum;
        counted = currentResult.clipboard > 0 ? 1 : 0;
        globalResult.clipboard += counted;
        counted = currentResult.scanNum > 0 ? 1 : 0;
        globalResult.scanNum += counted;
        counted = currentResult.deepScanNum > 0 ? 1 : 0;
        globalResult.deepScanNum += counted;
        counted = currentResult.junkScanNum > 0 ? 1 : 0;
        globalResult.junkScanNum += counted;
        counted = currentResult.boosterNum > 0 ? 1 : 0;
        globalResult.boosterNum += counted;
        counted = currentResult.cleanNum > 0 ? 1 : 0;
        globalResult.cleanNum += counted;
        counted = currentResult.coolerNum > 0 ? 1 : 0;
        globalResult.coolerNum += counted;
        counted = currentResult.batteryNum > 0 ? 1 : 0;
        globalResult.batteryNum += counted;
        globalResult.updateTime = Calendar.getInstance().getTimeInMillis();
        String sJsonGlobalResult = gson.toJson(globalResult, AppEntity.StatisticResult.class);
        PrefUtils.putString(context, globalResultKey, sJsonGlobalResult);
    }

    /**
     * 将本次处理类型的次数加到每周和全局结果并保存
     */
    public void saveProcessStatistics(AppEntity.ProcessType type) {
        // Adds only the one counter matching type, using the value markProcessType set. Example:
        // markProcessType(CLEAN) then saveProcessStatistics(CLEAN) adds 1 to cleanNum in both
        // totals; calling it with BATTERY instead adds 0 to batteryNum.
        long weekStart = TimeUtils.getWeekStart();
        if (weekResult == null) {
            weekResult = new AppEntity.StatisticResult();
        }

        // A weekly result from before this week starts over, as in saveStatistics.
        if (weekResult.updateTime < weekStart) {
            weekResult.reset();
        }

        switch (type) {
            case CLEAN:
                weekResult.cleanNum += currentResult.cleanNum;
                globalResult.cleanNum += currentResult.cleanNum;
                break;
            case BATTERY:
                weekResult.batteryNum += currentResult.batteryNum;
                globalResult.batteryNum += currentResult.batteryNum;
                break;
            case PHONE_BOOST:
                weekResult.boosterNum += currentResult.boosterNum;
                globalResult.boosterNum += currentResult.boosterNum;
                break;
            case CPU_COOLER:
                weekResult.coolerNum += currentResult.coolerNum;
                globalResult.coolerNum += currentResult.coolerNum;
                break;
            default:
                break;
        }

        // Both totals are saved at once, as in saveStatistics.
        weekResult.updateTime = Calendar.getInstance().getTimeInMillis();
        String sJson = gson.toJson(weekResult, AppEntity.StatisticResult.class);
        PrefUtils.putString(context, weekResultKey, sJson);
        globalResult.updateTime = Calendar.getInstance().getTimeInMillis();
        String sJsonGlobalResult = gson.toJson(globalResult, AppEntity.StatisticResult.class);
        PrefUtils.putString(context, globalResultKey, sJsonGlobalResult);
    }

    public void saveTempSetting(int fc) {
        ProtectionService.getInstance().setTempSetting(fc);
    }

    // Save and read shared preferences
    public String getSavedSecurityKey() {
        // Falls back to the string form of RISKY when nothing has been saved.
        return ProtectionService.getInstance().getString(ProtectionService.ScanKeys.SECURITY_LEVEL, "" + ScanLevel.RISKY);
    }

    public void saveSecurityLevel(ScanLevel level) {
        // updateSecurityLevel does not call this; the stored string is what computeSecurityLevel
        // compares against.
        ProtectionService.getInstance().putString(ProtectionService.ScanKeys.SECURITY_LEVEL, "" + level);
    }

    public boolean saveFahrenheitFlag(boolean value) {
        // isFahrenheit reads the same isFC key, so a stored value overrides the locale default.
        return PrefUtils.putBoolean(context, "isFC", value);
    }

    public void saveJunkTime() {
        // scanJunk measures its interval from this time, and cleanJunk writes it.
        PrefUtils.putLong(context, Constant.AppPrefKey.APP_SCAN_JUNK_TIME, System.currentTimeMillis());
    }

    public void saveVirusTime() {
        PrefUtils.putLong(context, Constant.AppPrefKey.APP_SCAN_VIRUS_TIME, System.currentTimeMillis());
    }

    public void saveScanTime() {
        // Called at each startScan, so it holds the latest quick scan start.
        PrefUtils.putLong(context, Constant.AppPrefKey.APP_SCAN_TIME, System.currentTimeMillis());
    }

    public long getScanTime() {
        return PrefUtils.getLong(context, Constant.AppPrefKey.APP_SCAN_TIME, 0);
    }

    /**
     * 第一次扫描时间，没有记录时保存并返回当前时间
     */
    public long getFirstScanTime() {
        // With no stored time it stores and returns now. Since startScan overwrites the same key,
        // once a quick scan has run this returns that latest start rather than the earliest one.
        long scanTime = getScanTime();
        if (scanTime <= 0) {
            scanTime = System.currentTimeMillis();
            saveScanTime();
        }
        return scanTime;
    }

    public long getJunkScanTime() {
        // 0 when nothing is stored, so the first scanJunk call always scans.
        return PrefUtils.getLong(context, Constant.AppPrefKey.APP_SCAN_JUNK_TIME, 0);
    }

    /**
     * 重置对应的安全级别，级别变化时通知回调
     *
     * @return 对应的安全级别
     */
    public ScanLevel updateSecurityLevel() {
        // Checks run in a fixed order and the first match wins: the four flags, disabled
        // protection and any risk item give DANGEROUS; otherwise any issue from getIssueCount
        // gives RISKY, then any junk gives JUNK, else SAFE. Example: protection on, no risks and 3
        // browser entries give RISKY; viruses alone also give only RISKY, through the issue count.
        ScanLevel newLevel;
        // 启动告警
        if (startupWarning) {
            newLevel = ScanLevel.DANGEROUS;
        }
        // 病毒提示
        else if (virusPending) {
            newLevel = ScanLevel.DANGEROUS;
        }
        // 危险卡片
        else if (isDangerCardNeeded()) {
            newLevel = ScanLevel.DANGEROUS;
        }
        // 提示
        else if (isUsageGuideNeeded()) {
            newLevel = ScanLevel.DANGEROUS;
        }
        // 服务不可用
        else if (!ProtectionService.getInstance().isProtectionEnabled()) {
            newLevel = ScanLevel.DANGEROUS;
        }
        // 是否有风险
        else if (riskItems.size() > 0) {
            newLevel = ScanLevel.DANGEROUS;
        }
        // 未定项&&可能有风险
        else if (getIssueCount() > 0) {
            newLevel = ScanLevel.RISKY;
        }
        // 垃圾
        else if (getJunkSize() > 0) {
            newLevel = ScanLevel.JUNK;
        } else {
            newLevel = ScanLevel.SAFE;
        }

        // onLevelChanged receives the old level then the new one and is skipped when there is no
        // listener or no change; the new level is kept either way.
        if (listener != null && newLevel != securityLevel) {
            listener.onLevelChanged(securityLevel, newLevel);
        }
        securityLevel = newLevel;

        return securityLevel;
    }

    public ScanLevel getSecurityLevel() {
        return securityLevel;
    }

    /**
     * Risk list
     *
     * @return full risk list
     */
    public Map<String, ThreatItem> getRiskItems() {
        // Returns the engine's full risk map, not the riskItems field that getRiskItemMap returns.
        return VirusEngine.getInstance().getAllRisks();
    }

    /**
     * find if risk item still exists
     *
     * @param fileName
     * @return
     */
    public RiskRecord findRiskItem(String fileName) {
        // An empty or null name returns null without asking the engine.
        return TextUtils.isEmpty(fileName) ? null : VirusEngine.getInstance().findRisk(fileName);
    }

    /**
     * 风险列表
     *
     * @return
     */
    public Map<String, ThreatItem> getRiskItemMap() {
        // Returns the live map, so changes made through it affect the next level computation.
        return riskItems;
    }

    /**
     * 病毒列表
     *
     * @return
     */
    public Map<String, ThreatItem> getVirusItems() {
        // Also the live map, cleared and rebuilt by the scan callbacks.
        return virusItems;
    }

    /**
     * WARNING: 是否有危险应用：
     *
     * @return true 为有，false为没有
     */
    public boolean hasRiskItems() {
        return riskItems.size() > 0;
    }

    public boolean hasVirusItems() {
        return virusItems.size() > 0;
    }

    public boolean hasBrowserHistory() {
        return browserHistory.size() > 0;
    }

    public boolean hasSearchHistory() {
        return searchHistory.size() > 0;
    }

    public boolean hasClipboardText() {
        return !TextUtils.isEmpty(clipboardText);
    }

    public int getClipboardCount() {
        // Clipboard text counts as at most one, matching getIssueCount.
        return TextUtils.isEmpty(clipboardText) ? 0 : 1;
    }

    public boolean hasJunk() {
        return junkSize > 0;
    }

    /**
     * 未定/潜在风险
     *
     * @return 病毒的个数 + 浏览历史记录的个数 + 搜索历史的个数 + 剪切板的个数(有无)
     */
    public int getIssueCount() {
        // Example: 2 viruses, 10 browser entries, 3 searches and some clipboard text give 2 + 10 +
        // 3 + 1 = 16. riskItems is not counted here, since it makes the level DANGEROUS on its
        // own.
        int count = 0;
        count += virusItems.size();
        count += browserHistory.size();
        count += searchHistory.size();
        count += TextUtils.isEmpty(clipboardText) ? 0 : 1;
        return count;
    }

    public int getSavedCount() {
        return ProtectionService.getInstance().getSavedCount();
    }

    //
    // 通知列表需要的区域
    //
    public int getPermissionMissingCount() {
        // 1 when protection is off, which is also one of the DANGEROUS conditions in
        // updateSecurityLevel.
        return ProtectionService.getInstance().isProtectionEnabled() ? 0 : 1;
    }

    public int getUsageGuideCount() {
        return isUsageGuideNeeded() ? 1 : 0;
    }

    public int getDangerCardCount() {
        return isDangerCardNeeded() ? 1 : 0;
    }

    public int getStartupWarningCount() {
        return isStartupWarning() ? 1 : 0;
    }


    public int getVirusPendingCount() {
        return isVirusPending() ? 1 : 0;
    }

    public boolean isBoostEnabled() {
        return ProtectionService.getInstance().isBoostEnabled();
    }

    public boolean isCleanEnabled() {
        return ProtectionService.getInstance().isCleanEnabled();
    }

    public boolean isNotifyEnabled() {
        return ProtectionService.getInstance().isNotifyEnabled();
    }

    public boolean isSecurityEnabled() {
        return ProtectionService.getInstance().isSecurityEnabled();
    }

    public boolean isAutoScanEnabled() {
        return ProtectionService.getInstance().isAutoScanEnabled();
    }

    public void setNotifyEnabled(boolean enabled) {
        ProtectionService.getInstance().setNotifyEnabled(enabled);
    }

    public void setProtectEnabled(boolean enabled) {
        ProtectionService.getInstance().setProtectionEnabled(enabled);
    }

    public void setAutoStartEnabled(boolean enabled) {
        ProtectionService.getInstance().setAutoStartEnabled(enabled);
    }

    public void setShortcutEnabled(boolean enabled) {
        ProtectionService.getInstance().setShortcutEnabled(enabled);
    }

    public void setVirusCheckEnabled(boolean enabled) {
        ProtectionService.getInstance().setVirusCheckEnabled(enabled);
    }

    public boolean isUsageGuideNeeded() {
        return usageGuideNeeded;
    }

    public void setDangerCardNeeded(boolean dangerNeeded) {
        this.dangerCardNeeded = dangerNeeded;
    }

    public boolean isDangerCardNeeded() {
        return dangerCardNeeded;
    }

    public boolean isScanComplete() {
        return scanComplete;
    }

    public AppEntity.StatisticResult getCurrentResult() {
        return currentResult;
    }

    public AppEntity.StatisticResult getGlobalResult() {
        return globalResult;
    }

    public AppEntity.StatisticResult getWeekResult() {
        return weekResult;
    }

    public boolean isVirusPending() {
        return virusPending;
    }

    public boolean isStartupWarning() {
        return startupWarning;
    }

    public int getPendingCount() {
        // Sums five counts of 0 or 1, so the result ranges from 0 to 5.
        int count = 0;
        // 服务不可用
        count += getPermissionMissingCount();
        // 危险卡片
        count += getDangerCardCount();
        // 启动告警
        count += getStartupWarningCount();
        // 病毒
        count += getVirusPendingCount();
        // 使用说明
        count += getUsageGuideCount();

        return count;
    }

    //
    // 核心数据：浏览历史、搜索历史、剪切板、垃圾、扫描总数
    //
    public List<BrowserHistoryItem> getBrowserHistory() {
        // Returns the current list object; the refresh methods replace it with a new list, so a
        // reference taken earlier does not see later refreshes.
        return browserHistory;
    }

    public List<SearchHistoryItem> getSearchHistory() {
        return searchHistory;
    }

    /**
     * A null read keeps the previous list, and the count returned is of whichever list is kept.
     */
    public int refreshSearchHistory() {
        List<SearchHistoryItem> search = HistoryUtils.getSearchHistory(context);
        if (search != null) {
            searchHistory = search;
        }
        return searchHistory.size();
    }

    public int getBrowserHistoryCount() {
        // Same rule as refreshSearchHistory: a null read leaves browserHistory unchanged.
        List<BrowserHistoryItem> history = HistoryUtils.getBrowserHistory(context);
        if (history != null) {
            browserHistory = history;
        }

        return browserHistory.size();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public String readClipboard() {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing clipboard service or empty text sets clipboardText to empty; otherwise the
        // CharSequence is turned into a String by concatenation.
        if (clipboard != null && !TextUtils.isEmpty(clipboard.getText())) {
            clipboardText = clipboard.getText() + "";
        } else {
            clipboardText = "";
        }
        return clipboardText;
    }

    public long getJunkSize() {
        return junkSize;
    }

    public long getScanTotal() {
        return scanTotal;
    }

    /**
     * Counts granted permissions: usage access, overlay and WindowPermission, with overlay counted
     * as granted before Android M. Example: usage granted, overlay denied on M, window granted
     * give 2, which maps to WEEL.
     */
    public ScanManager.PermissionLevelType getPermissionLevel() {
        int level = 0;

        // Usage
        if (UsageAccessHelper.hasPermission(context)) {
            level++;
        }

        // Overlay
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                level++;
            }
        } else {
            level++;
        }

        // WINDOW
        if (WindowPermission.isGranted()) {
            level++;
        }

        PermissionLevelType permissionLevelEnum;
        if (level == 0) {
            permissionLevelEnum = PermissionLevelType.NONE;
        } else {
            switch (level) {
                case 0:
                    permissionLevelEnum = PermissionLevelType.NONE;
                    break;
                case 1:
                    permissionLevelEnum = PermissionLevelType.BASIC;
                    break;
                case 2:
                    permissionLevelEnum = PermissionLevelType.WEEL;
                    break;
                case 3:
                    permissionLevelEnum = PermissionLevelType.BEST;
                    break;
                default:
                    permissionLevelEnum = PermissionLevelType.NONE;
                    break;
            }
        }

        return permissionLevelEnum;
    }

    public void updateOverlayPermission(Context context) {
        // When no overlay check is needed, the permission is treated as present.
        if (PermissionUtils.isOverlayCheckNeeded(context)) {
            if (!PermissionUtils.hasOverlayPermission(context)) {
                overlayAllowed = false;
            } else {
                overlayAllowed = true;
            }
        } else {
            overlayAllowed = true;
        }
    }

    /**
     * Checks in order: a pending virus, a granted overlay or the feature being off in config each
     * turn the usage guide off; otherwise it shows if it was never shown, or if more than the
     * configured interval has passed since it was. Example: shown 10,000 ago with an interval of
     * 86,400,000 keeps it off.
     */
    public void updateUsageGuide(Context context) {
        if (virusPending) {
            usageGuideNeeded = false;
            return;
        }

        // 检测Overlay权限是否具备
        updateOverlayPermission(context);

        if (overlayAllowed) {
            usageGuideNeeded = false;
            return;
        }

        // 是否需要这个功能
        if (!ConfigManager.getConfig(context).isUsageOpen()) {
            usageGuideNeeded = false;
            return;
        }

        long now = System.currentTimeMillis();
        if (isUsageGuideShown()) {
            final int interval = ConfigManager.getConfig(this.context).getConsts()
                    .getUsageInterval();
            // The interval is compared directly with a difference of currentTimeMillis values; an
            // elapsed time exactly equal to the interval still counts as inside it.
            long elapsed = now - getUsageTime();

            // 超过间隔
            if (elapsed > interval) {
                usageGuideNeeded = true;
            }
            // 间隔内
            else {
                usageGuideNeeded = false;
            }
        } else {
            usageGuideNeeded = true;
        }
    }

    public boolean isUsageGuideShown() {
        // Defaults to false, so a device that never answered the guide is shown it.
        return ProtectionService.getInstance().getBoolean(ProtectionService.UsageKeys.GUIDE_SHOWN, false);
    }

    public long getUsageTime() {
        return ProtectionService.getInstance().getLong(ProtectionService.UsageKeys.GUIDE_TIME, 0L);
    }

    /**
     * 触发危险引导，如果需要
     */
    public void checkDangerCard() {
        // DangerCard
        AppConfigBean config = ConfigManager.getConfig(context);
        AppConfigBean.DangerCard card = config.getDangerCard();

        // No card in config, or one marked not to show, hides it; otherwise it shows while
        // ProtectionService reports the device as not activated.
        if (card == null || !card.isNeedShow()) {
            dangerCardNeeded = false;
        } else {
            // 是否不活跃
            dangerCardNeeded = !ProtectionService.getInstance().isActivated();
        }
    }

    /**
     * Enables protection if it is off and records the step in protectionNum, which saveStatistics
     * adds to the virus part of the problem count.
     */
    public void protectDevice() {
        if (!ProtectionService.getInstance().isProtectionEnabled()) {
            ProtectionService.getInstance().setProtectionEnabled(true);
        }
        currentResult.protectionNum = 1;
        updateSecurityLevel();
    }

    public void dismissDangerCard() {
        // fondRiskWarning = 1 makes saveStatistics count one found problem for the dismissed card.
        ProtectionService.getInstance().setRiskWarningDismissed(true);
        currentResult.fondRiskWarning = 1;
        // 关闭危险卡片
        setDangerCardNeeded(false);
        updateSecurityLevel();
    }

    public void clearRiskCache() {
        VirusEngine.getInstance().clearCache();
    }

    public void stopBackgroundTask() {
        // Only clears the running flag; nothing here waits for the task to stop.
        if (BackgroundTask.getInstance().isRunning()) {
            BackgroundTask.getInstance().setRunning(false);
        }
    }

    /**
     * Below 35 gives 3, 35 to 44 gives 4, and 45 or above gives 5; for example, 40 gives 4.
     */
    public int getCelsiusTier(int cpuTemp) {
        if (cpuTemp < 35) return 3;
        else if (cpuTemp < 45) return 4;
        else return 5;
    }

    /**
     * Same thresholds on the same input as getCelsiusTier, returning 7, 8 or 9 instead; for
     * example, 50 gives 9.
     */
    public int getFahrenheitTier(int cpuTemp) {
        if (cpuTemp < 35) return 7;
        else if (cpuTemp < 45) return 8;
        else return 9;
    }

    public int getTierForLocale(int cpuTemp) {
        // The input is compared against the same numbers either way; only the returned values
        // differ by unit preference.
        if (isFahrenheit()) {
            return getFahrenheitTier(cpuTemp);
        } else {
            return getCelsiusTier(cpuTemp);
        }
    }

    public int getCpuTemp() {
        return SensorManager.getCpuTemp();
    }

    public int toDisplayTemp(int val) {
        if (isFahrenheit()) {
            // The converted value is truncated toward zero by the int cast.
            return (int) TempUtils.toFahrenheit(val);
        }
        return val;
    }

    public boolean isFahrenheit() {
        String country = LocaleInfo.country;
        // A stored isFC flag wins; without one, a LocaleInfo country of US or USA in any letter
        // case selects Fahrenheit.
        return PrefUtils.getBoolean(context, "isFC", "US".equalsIgnoreCase(country) || "USA".equalsIgnoreCase(country));
    }

    public String getTempUnit() {
        // Degree sign followed by F or C, matching isFahrenheit.
        return isFahrenheit() ? "\u00b0F" : "\u00b0C";
    }

    /**
     * The text depends on the permission count from getPermissionLevel, not on the scan level;
     * BASIC and WEEL share one string, and NONE uses the secure string.
     */
    public String getSecurityLevelText() {
        String text = "";
        ScanManager.PermissionLevelType permissionLevelEnum = getPermissionLevel();
        switch (permissionLevelEnum) {
            // 安全
            case NONE:
                text = context.getResources().getString(R.string.security_level_secure);
                break;
            case BASIC:
            case WEEL:
                text = context.getResources().getString(R.string.security_level_basic);
                break;
            case BEST:
                text = context.getResources().getString(R.string.security_level_best);
                break;
        }
        return text;
    }

    public void showThreatPopup(final ThreatItem item, final int urlType) {
        // 创建弹出窗口
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // TYPE_TOAST is used from KitKat on and TYPE_SYSTEM_ALERT before it; the view
                    // fills the screen and is translucent.
                    params.type = WindowManager.LayoutParams.TYPE_TOAST;
                } else {
                    params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
                params.format = PixelFormat.TRANSLUCENT;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.CENTER;

                final PopView popView = new PopView(context, item, urlType);
                popView.setOnPopViewDimissListener(new PopView.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The view removes itself on dismiss through the windowManager field,
                        // which each call of this method reassigns.
                        windowManager.removeView(popView);
                    }
                });
                windowManager.addView(popView, params);

                // 统计
                String type = UrlTypeUtils.getTypeName(urlType);
                // The block is reported after the view is added, with the type name derived from
                // urlType and the item's id.
                StatsReporter.reportBlocked(type, item.getId());
            }
        });
    }
}
