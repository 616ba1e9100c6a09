package net.rendador;

/**
 * Extras of the intents that open the app-lock screens.
 */
public class AppLockKeys
{
    public static final String EXTRA_ENTRY_TYPE = "extra_entry_type";
}
