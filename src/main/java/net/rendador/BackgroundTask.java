package net.rendador;

/**
 * The running flag of the app's background scan task.
 */
public class BackgroundTask
{
    private static final BackgroundTask instance = new BackgroundTask();
    private volatile boolean running;

    public static BackgroundTask getInstance()
    {
        return instance;
    }

    public boolean isRunning()
    {
        return running;
    }

    public void setRunning(boolean running)
    {
        this.running = running;
    }
}
