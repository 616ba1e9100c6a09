package net.rendador;

import java.util.Calendar;

public class TimeUtils
{
    /**
     * Midnight at the start of the current week, by the locale's first day of the week.
     */
    public static long getWeekStart()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek())
        {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return calendar.getTimeInMillis();
    }
}
