/*
 * Keeps lock state in the "app_lock" preferences: a boolean switch, a string set of locked apps,
 * and a string set of apps unlocked for now. Each read goes back to the preferences, so values
 * written elsewhere under the public keys show at once. unlock and relock edit a copy of the
 * unlocked set and write it back.
 */
package net.rendador;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.AppContextHolder;

/**
 * The app lock's settings as the lock setup screen stores them (the switch and the locked apps),
 * and the apps unlocked since the last relock.
 */
public class LockSettings
{
    public static final String PREFS_NAME = "app_lock";
    public static final String KEY_LOCK_ENABLED = "lock_enabled";
    public static final String KEY_LOCKED_APPS = "locked_apps";
    private static final String KEY_UNLOCKED_APPS = "unlocked_apps";
    /**
     * In milliseconds, so one second.
     */
    private static final long CHECK_INTERVAL = 1000L;

    private static final LockSettings instance = new LockSettings();

    public static LockSettings getInstance()
    {
        return instance;
    }

    public static long getCheckInterval()
    {
        return CHECK_INTERVAL;
    }

    /**
     * Looked up on each call through the app-wide context; no instance state is cached.
     */
    private SharedPreferences prefs()
    {
        return AppContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private Set<String> getSet(String key)
    {
        // The returned set must not be changed in place, so callers copy it first, as unlock and
        // relock do.
        return prefs().getStringSet(key, Collections.<String>emptySet());
    }

    private void putSet(String key, Set<String> set)
    {
        // apply writes to disk in the background, but the in-memory value updates at once, so a
        // read right after sees it.
        prefs().edit().putStringSet(key, set).apply();
    }

    public boolean isLockEnabled()
    {
        return prefs().getBoolean(KEY_LOCK_ENABLED, false);
    }

    /**
     * Locking is on and there is something to lock.
     */
    public boolean isActive()
    {
        return isLockEnabled() && !getLockedApps().isEmpty();
    }

    public List<String> getLockedApps()
    {
        // A list copy in the set's iteration order, which has no fixed order.
        return new ArrayList<>(getSet(KEY_LOCKED_APPS));
    }

    public boolean isLockedApp(String pkg)
    {
        return getSet(KEY_LOCKED_APPS).contains(pkg);
    }

    public boolean isUnlocked(String pkg)
    {
        return getSet(KEY_UNLOCKED_APPS).contains(pkg);
    }

    public void unlock(String pkg)
    {
        // A new set is needed, because writing back the instance the preferences returned may not
        // be saved. Adding a package that is already there changes nothing.
        Set<String> unlocked = new HashSet<>(getSet(KEY_UNLOCKED_APPS));
        unlocked.add(pkg);
        putSet(KEY_UNLOCKED_APPS, unlocked);
    }

    public void relock(String pkg)
    {
        Set<String> unlocked = new HashSet<>(getSet(KEY_UNLOCKED_APPS));
        // Removing a package that was never unlocked writes the set back unchanged.
        unlocked.remove(pkg);
        putSet(KEY_UNLOCKED_APPS, unlocked);
    }

    /**
     * Relocks every app.
     */
    public void reset()
    {
        prefs().edit().remove(KEY_UNLOCKED_APPS).apply();
    }
}
