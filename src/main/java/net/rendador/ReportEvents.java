package net.rendador;

/**
 * Names of the events the screens report to StatsReporter.
 */
public class ReportEvents
{
    public static class Page
    {
        public static final String CPU_COOL_PAGE = "cpu_cool_page";
    }
}
