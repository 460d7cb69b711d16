package com.ixtatec.assistant;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtatec.assistant.sdk.BoxApplication;

import java.util.Map;

/**
 * Settings of the sandbox layer, in the application's private "config" file.
 */
public class ConfigPreferences {
    private static ConfigPreferences instance;
    private final SharedPreferences prefs;

    /**
     * Fills a table with default settings.
     */
    public interface ConfigListener {
        void onConfigChanged(Map<String, Object> table);
    }

    private ConfigPreferences(Context context) {
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * The shared store of the running application, made on first use.
     */
    public static synchronized ConfigPreferences getInstance() {
        if (instance == null) {
            instance = new ConfigPreferences(BoxApplication.getInstance());
        }
        return instance;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Null when unset.
     */
    public String readString(String key) {
        return prefs.getString(key, null);
    }

    /**
     * 0 when unset.
     */
    public int readInt(String key) {
        return prefs.getInt(key, 0);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void saveString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void saveInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
