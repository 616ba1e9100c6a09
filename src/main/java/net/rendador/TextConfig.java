package net.rendador;

/**
 * The popups' texts; "###" in a template stands for the value put in.
 */
public class TextConfig
{
    public static String boostTextFormat = "Memory ### used";
    public static String boostSummary = "Background apps are slowing your phone down.";
    public static String boostDetail = "Boost now to free memory.";

    public static String batteryTitleFormat = "### apps are draining your battery";
    public static String batteryLevelSuffix = " battery left";
    public static String batterySummary = "Stop them to make your battery last longer.";
    public static String batteryDetail = "Save battery now.";

    // The RemoteConfig key of the text that the sidebar shares.
    public static final String shareTextKey = "share_text";
}
