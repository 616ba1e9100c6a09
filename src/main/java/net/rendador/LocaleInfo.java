package net.rendador;

import java.util.Locale;

/**
 * The device's country code, as the locale gives it at start.
 */
public class LocaleInfo
{
    public static String country = Locale.getDefault().getCountry();
}
