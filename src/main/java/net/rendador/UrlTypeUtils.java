package net.rendador;

/**
 * Names of the kinds of blocked web address, by type code.
 */
public class UrlTypeUtils
{
    private static final String[] NAMES = {"unknown", "malware", "phishing", "fraud"};

    public static String getTypeName(int urlType)
    {
        return urlType > 0 && urlType < NAMES.length ? NAMES[urlType] : NAMES[0];
    }
}
