package com.google.android.gms.cl.manager;

import android.app.ActivityManager;
import android.content.Context;

import com.google.android.gms.cl.data.process.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the cleaning SDK's CPU manager: the apps that have running
 * processes, read from ActivityManager's running processes.
 */
public class CPUManager {

    /**
     * One entry per package of each running process, in the system's order; this app is left out.
     */
    public static List<ProcessInfo> getCpuUsage(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ProcessInfo> result = new ArrayList<ProcessInfo>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return result;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            for (String pkg : process.pkgList) {
                if (!pkg.equals(context.getPackageName())) {
                    result.add(new ProcessInfo(pkg));
                }
            }
        }
        return result;
    }
}
