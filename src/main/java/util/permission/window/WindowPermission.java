package util.permission.window;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import app.core.AppContextHolder;

/**
 * The system-alert-window app-op, which some systems deny on their own, apart from the overlay
 * setting.
 */
public class WindowPermission {

    public static boolean isGranted() {
        Context context = AppContextHolder.getContext();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
