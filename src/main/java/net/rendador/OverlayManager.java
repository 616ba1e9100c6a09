/*
 * Draws a full-screen opaque window over other apps, titled with the locked app's label or the
 * mode's name. init must run first, since show and dismiss use the context and window manager it
 * stores. At most one cover is held at a time, and isShowing reports whether one is.
 */
package net.rendador;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvatia.lck.service.LockerService;
import com.ralvatia.lck.utils.PreferenceSettingUtils;
import com.tinna.bui.nupy.R;

/**
 * The lock screen: a window over the locked app (or mode) that names it; its unlock control
 * unlocks the app and sends CLOSE_TOPVIEW_ACTION for it to the service.
 */
public class OverlayManager
{
    private static final OverlayManager instance = new OverlayManager();

    private Context context;
    private WindowManager windowManager;
    private View view;

    public static void init(Context context)
    {
        instance.context = context;
        instance.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        instance.view = null;
    }

    public static OverlayManager getInstance()
    {
        return instance;
    }

    public boolean isShowing()
    {
        return view != null;
    }

    /**
     * Covers pkg with the lock screen. An app unlocked since the last relock is not covered.
     */
    public void show(final String pkg, String message, boolean unlocked)
    {
        if (unlocked)
        {
            return;
        }
        // Removing the old cover first keeps a single window attached. Otherwise the earlier view
        // would stay on screen with no reference left for dismiss to remove it.
        dismiss();
        view = LayoutInflater.from(context).inflate(R.layout.lock_overlay, null);
        TextView title = view.findViewById(R.id.lock_title);
        title.setText(context.getString(R.string.lock_title, getLabel(pkg)));
        view.findViewById(R.id.lock_unlock).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click does not remove the view itself; it leaves that to the service's
                // CLOSE_TOPVIEW_ACTION.
                LockSettings.getInstance().unlock(pkg);
                // unlocked, the radio stays on: the close path turns it off only for a dismissed lock
                if (LockConstants.MODE_WIFI.equals(pkg))
                {
                    PreferenceSettingUtils.getInstance().setWifiOff(false);
                }
                else if (LockConstants.MODE_BLUETOOTH.equals(pkg))
                {
                    PreferenceSettingUtils.getInstance().setBluetoothOff(false);
                }
                LockerService.launch(context, LockerService.CLOSE_TOPVIEW_ACTION, pkg);
            }
        });
        // TYPE_APPLICATION_OVERLAY exists only from API 26, so older releases use TYPE_PHONE for a
        // window above other apps.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Flags 0 leaves the window focusable and touchable, so it takes input instead of the app
        // beneath it. It is opaque, and MATCH_PARENT in both directions covers the whole screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type, 0, PixelFormat.OPAQUE);
        windowManager.addView(view, params);
        // pkg is recorded as the covered package only after addView returns, so a failed add
        // records nothing.
        PreferenceSettingUtils.getInstance().setLockedPackage(pkg);
    }

    public void dismiss()
    {
        // Does nothing when no view is held, so show can call it unconditionally.
        if (view != null)
        {
            windowManager.removeView(view);
            view = null;
        }
    }

    private String getLabel(String pkg)
    {
        // Mode keys are checked first and map to fixed strings. Anything else is looked up as a
        // package, and one that is not installed is shown by its raw name.
        if (LockConstants.MODE_WIFI.equals(pkg))
        {
            return context.getString(R.string.lock_mode_wifi);
        }
        if (LockConstants.MODE_BLUETOOTH.equals(pkg))
        {
            return context.getString(R.string.lock_mode_bluetooth);
        }
        if (LockConstants.MODE_RECENT.equals(pkg))
        {
            return context.getString(R.string.lock_mode_recent);
        }
        if (LockConstants.MODE_CLEAR.equals(pkg))
        {
            return context.getString(R.string.lock_mode_clear);
        }
        PackageManager pm = context.getPackageManager();
        try
        {
            return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return pkg;
        }
    }
}
