/*
 * Config values live in one map; the constructor puts memory_used_percent and the share text but
 * no screen_ad_enabled, so isScreenAdEnabled starts false.
 */
package net.rendador;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the remote config server: gives local defaults and makes no network call.
 */
public class RemoteConfig
{
    public static class Config
    {
        final Map<String, String> values = new HashMap<>();

        public String getString(String key)
        {
            String value = values.get(key);
            return value == null ? "" : value;
        }
    }

    static final String MEMORY_USED_PERCENT = "memory_used_percent";
    static final String SCREEN_AD_ENABLED = "screen_ad_enabled";

    private static final RemoteConfig instance = new RemoteConfig();

    private final Config config = new Config();

    private RemoteConfig()
    {
        // 0 means no remote value: the popups measure the memory themselves.
        config.values.put(MEMORY_USED_PERCENT, "0");
        config.values.put(TextConfig.shareTextKey, "Keep your phone clean, fast and safe with Phone Cleaner.");
    }

    public static RemoteConfig getInstance()
    {
        return instance;
    }

    public Config getConfig()
    {
        return config;
    }

    public float getMemoryUsedPercent()
    {
        return Float.parseFloat(config.getString(MEMORY_USED_PERCENT));
    }

    public boolean isScreenAdEnabled()
    {
        return Boolean.parseBoolean(config.getString(SCREEN_AD_ENABLED));
    }
}
