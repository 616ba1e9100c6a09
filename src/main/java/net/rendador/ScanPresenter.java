package net.rendador;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cl.manager.SensorManager;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;

import java.util.List;

import app.core.AppContextHolder;
import process.result.ui.ProcessActivity;

/**
 * Runs the CPU cooler's scan work on the main thread and opens its result page.
 */
public class ScanPresenter
{
    private final ScanView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bundle launchExtras;
    private boolean cooled = false;

    public ScanPresenter(ScanView view)
    {
        this.view = view;
    }

    public void postTask(Runnable task)
    {
        handler.post(task);
    }

    /**
     * Keeps the extras the screen was opened with (its source), handed on to the result page.
     */
    public void onIntentReceived()
    {
        launchExtras = view.getIntent().getExtras();
    }

    public void onCleanClick()
    {
        cooled = true;
    }

    /**
     * Drops the scan work still queued, so none of it runs once the screen has left.
     */
    public void prepareCleaning()
    {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Opens the result page with the extras the sidebar's CPU cooler entry gives it, records the
     * time of the cooling and leaves the scan screen. The drop is what the sensor reads less now;
     * with no app closed it is 0 and the page is told that nothing was done.
     */
    public void postResult(AppEntity.ProcessType type, int cpuTemp, List<AppEntity.ProcessInfoWrapper> processes)
    {
        Intent intent = new Intent(AppContextHolder.getContext(), ProcessActivity.class);
        if (launchExtras != null)
        {
            intent.putExtras(launchExtras);
        }
        // The sidebar opens the cooler without naming a process type.
        intent.putExtra(Constant.ProcessKey.ProcessType, type != null ? type : AppEntity.ProcessType.CPU_COOLER);
        intent.putExtra(Constant.ProcessKey.CpuClean.CPUTempRature, cpuTemp);
        if (cooled)
        {
            intent.putExtra(Constant.ProcessKey.CpuClean.CPUDropedTempRature, Math.max(0, cpuTemp - SensorManager.getCpuTemp()));
        }
        else
        {
            intent.putExtra(Constant.ProcessKey.CpuClean.CPUDropedTempRature, 0);
            intent.putExtra(Constant.ProcessKey.DoneWithType, Constant.DoneWithType.EMPTY);
        }
        view.startActivity(intent);
        ProtectionService.getInstance().putLong(ProtectionService.CpuCool.KEY, System.currentTimeMillis());
        view.finish();
    }
}
