package net.rendador;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * Moves a progress value in whole steps on the main looper. Each animate call queues a run from
 * one value to another over a duration; runs play one after another, and every step is reported.
 */
public class ProgressAnimator
{
    private final ProgressListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<float[]> runs = new LinkedList<float[]>();
    private float value;
    private float to;
    private long delay;
    private boolean running;

    private final Runnable step = new Runnable()
    {
        @Override
        public void run()
        {
            if (value < to)
            {
                value++;
            }
            else if (value > to)
            {
                value--;
            }
            boolean done = value == to;
            listener.onProgress(value);
            if (!done)
            {
                handler.postDelayed(step, delay);
            }
            else
            {
                running = false;
                next();
            }
        }
    };

    public ProgressAnimator(ProgressListener listener)
    {
        this.listener = listener;
    }

    public void animate(float from, long duration, float to)
    {
        runs.add(new float[]{from, duration, to});
        if (!running)
        {
            next();
        }
    }

    /**
     * Drops the running and the queued runs.
     */
    public void stop()
    {
        handler.removeCallbacks(step);
        runs.clear();
        running = false;
    }

    private void next()
    {
        float[] run = runs.poll();
        if (run == null)
        {
            return;
        }
        running = true;
        value = run[0];
        to = run[2];
        int steps = Math.max(1, (int) Math.abs(to - value));
        delay = (long) run[1] / steps;
        handler.postDelayed(step, delay);
    }
}
