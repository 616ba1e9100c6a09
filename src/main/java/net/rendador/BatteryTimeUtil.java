package net.rendador;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Times worked out from the battery level: what a full battery gives, scaled by the level.
 */
public class BatteryTimeUtil
{
    // Minutes that a full battery gains by saving, and lasts in calls, on wifi and playing video.
    static final int FULL_SAVE_MINUTES = 120;
    static final int FULL_PHONE_MINUTES = 1200;
    static final int FULL_WIFI_MINUTES = 720;
    static final int FULL_VIDEO_MINUTES = 600;

    /**
     * The time saving gains: hours, then minutes.
     */
    public static List<Integer> getSaveTime(Context context)
    {
        int minutes = minutesLeft(context, FULL_SAVE_MINUTES);
        List<Integer> time = new ArrayList<>();
        time.add(minutes / 60);
        time.add(minutes % 60);
        return time;
    }

    /**
     * Minutes of calls left.
     */
    public static int getPhoneTime(Context context)
    {
        return minutesLeft(context, FULL_PHONE_MINUTES);
    }

    /**
     * Minutes on wifi left.
     */
    public static int getWifiTime(Context context)
    {
        return minutesLeft(context, FULL_WIFI_MINUTES);
    }

    /**
     * Minutes of video left.
     */
    public static int getVideoTime(Context context)
    {
        return minutesLeft(context, FULL_VIDEO_MINUTES);
    }

    private static int minutesLeft(Context context, int fullMinutes)
    {
        return (int) (BatteryInfo.getInstance(context).getLevel() * fullMinutes);
    }
}
