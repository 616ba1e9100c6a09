package com.valbelix.sty.entity;

import android.graphics.drawable.Drawable;

import com.google.android.gms.cl.data.process.ProcessInfo;

/**
 * Plain data types that the scan engine and the screens pass between them.
 */
public class AppEntity {

    public enum ProcessType {
        CLEAN, BATTERY, PHONE_BOOST, CPU_COOLER, SECURITY_SCAN, DEEP_SCAN
    }

    public enum ScanState {
        START, SCANJUNKEND, SCANVIRUSEND, END
    }

    /**
     * The counters of one scan, and of a week or of all time; saved as JSON.
     */
    public static class StatisticResult {
        public int fondProblemNum;
        public int fondRiskWarning;
        public int protectionNum;
        public int usageNum;
        public int ignoreUsageNum;
        public int payStateNum;
        public int ignorePayStateNum;
        public int lockStateNum;
        public int ignoreLockStateNum;
        public int lockUsageNum;
        public int ignoreLockUsageNum;
        public int resolveRiskNum;
        public int ignoreRiskNum;
        public int uninstallRiskNum;
        public int ignoreVirusNum;
        public int uninstallVirusNum;
        public int browserHistoryNum;
        public boolean ignoreBrowserHistory;
        public int searchHistoryNum;
        public boolean ignoreSearchHistory;
        public int clipboard;
        public boolean ignoreClipBoard;
        public long junkSize;
        public boolean ignoreJunk;
        public int scanNum;
        public int deepScanNum;
        public int junkScanNum;
        public int cleanNum;
        public int batteryNum;
        public int boosterNum;
        public int coolerNum;
        public long updateTime;

        public void reset() {
            StatisticResult empty = new StatisticResult();
            for (java.lang.reflect.Field field : StatisticResult.class.getFields()) {
                try {
                    field.set(this, field.get(empty));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * A running app in the CPU cooler's list: its process entry, icon and whether it is chosen
     * for closing. Two wrappers are equal when they hold the same package.
     */
    public static class ProcessInfoWrapper {
        public ProcessInfo processInfo;
        public Drawable appIcon;
        public boolean selected = true;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ProcessInfoWrapper)) {
                return false;
            }
            return processInfo.getProcess_PackgeName().equals(((ProcessInfoWrapper) o).processInfo.getProcess_PackgeName());
        }

        @Override
        public int hashCode() {
            return processInfo.getProcess_PackgeName().hashCode();
        }
    }
}
