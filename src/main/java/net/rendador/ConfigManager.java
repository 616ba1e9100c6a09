package net.rendador;

import android.content.Context;

import com.cm.clnlib.config.jsonbean.AppConfigBean;
import com.google.gson.Gson;

/**
 * The app config: the JSON saved under "app_config" in the app's preferences, over the bean's
 * local defaults (there is no config server here).
 */
public class ConfigManager
{
    public static final String KEY = "app_config";

    public static AppConfigBean getConfig(Context context)
    {
        AppConfigBean config = new Gson().fromJson(PrefUtils.getString(context, KEY), AppConfigBean.class);
        return config != null ? config : new AppConfigBean();
    }
}
