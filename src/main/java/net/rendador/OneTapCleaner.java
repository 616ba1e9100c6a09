/*
 * Closes each running app that AppManager does not count as a system app, taking the list from
 * CPUManager.getCpuUsage. It then stamps the boost time in BoostState, even when none were closed,
 * and logs the count.
 */
package net.rendador;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.cl.data.process.ProcessInfo;
import com.google.android.gms.cl.manager.AppManager;
import com.google.android.gms.cl.manager.CPUManager;

/**
 * The one-tap boost: closes the running apps that are not system apps and records the boost.
 */
public class OneTapCleaner
{
    private static final OneTapCleaner instance = new OneTapCleaner();

    public static OneTapCleaner getInstance()
    {
        return instance;
    }

    public void start(Context context, int from)
    {
        int closed = 0;
        for (ProcessInfo info : CPUManager.getCpuUsage(context))
        {
            if (!AppManager.isSystemApp(info.getProcess_PackgeName()))
            {
                AppManager.killApp(context, info.getProcess_PackgeName());
                // closed counts list entries, so a package that appears in two entries is killed
                // and counted twice.
                closed++;
            }
        }
        BoostState.getInstance().setBoostTime(System.currentTimeMillis());
        Log.i("OneTapCleaner", "from " + from + ": closed " + closed + " apps");
    }
}
