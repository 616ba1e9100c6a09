package net.rendador;

/**
 * Whether the phone counts as boosted: a boost was recorded less than 5 minutes ago.
 */
public class BoostState
{
    static final String KEY = "boost_time";
    static final long BOOSTED_TIME = 300000;

    private static final BoostState instance = new BoostState();

    public static BoostState getInstance()
    {
        return instance;
    }

    public boolean isBoosted()
    {
        return System.currentTimeMillis() - ProtectionService.getInstance().getLong(KEY, 0) < BOOSTED_TIME;
    }

    public void setBoostTime(long time)
    {
        ProtectionService.getInstance().putLong(KEY, time);
    }
}
