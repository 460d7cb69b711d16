/*
 * Supplies the default sandbox configuration: create ignores its context and returns a new
 * DefaultConfig, whose onConfigChanged writes three fixed defaults into the given table.
 */
package com.ixtatec.assistant.sandbox;

import android.content.Context;

import com.ixtatec.assistant.ConfigPreferences;

import java.util.HashSet;
import java.util.Map;

/**
 * Sandbox Client 用于创建默认配置的工厂
 */
public class PluginConfigProvider {
    public static ConfigPreferences.ConfigListener create(Context context) {
        return new DefaultConfig();
    }
    public static class DefaultConfig implements ConfigPreferences.ConfigListener {
        @Override
        public void onConfigChanged(Map<String, Object> table) {
            // Overwrites any values already present for these keys.
            table.put("has_show_guide_page", false);
            table.put("version_code", 0);
            table.put("plugin_support_apps",new HashSet<String>());
        }
    }
}
