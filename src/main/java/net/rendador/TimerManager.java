package net.rendador;

import android.os.Handler;
import android.os.Looper;

import com.ralvatia.lck.utils.PreferenceSettingUtils;

/**
 * The relock timer: when it runs out every app locks again, the one in front included.
 */
public class TimerManager
{
    private static final TimerManager instance = new TimerManager();

    private Handler handler;

    private final Runnable relock = new Runnable()
    {
        @Override
        public void run()
        {
            LockSettings.getInstance().reset();
            PreferenceSettingUtils.getInstance().setLastPackage("");
        }
    };

    public static TimerManager getInstance()
    {
        return instance;
    }

    public void init()
    {
        if (handler != null)
        {
            handler.removeCallbacks(relock);
        }
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * (Re)starts the timer with the given delay in milliseconds.
     */
    public void start(long delay)
    {
        handler.removeCallbacks(relock);
        handler.postDelayed(relock, delay);
    }
}
