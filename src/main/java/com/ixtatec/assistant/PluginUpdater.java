package com.ixtatec.assistant;

import android.content.Context;

/**
 * Keeps the video plugin current when the server offers a version of it.
 */
public class PluginUpdater {
    private final Context context;

    public PluginUpdater(Context context) {
        this.context = context;
    }

    /**
     * Records url as the plugin's address and starts the plugin manager, which installs the
     * bundled plugin and downloads the server's version when it differs from the installed one.
     */
    public void update(String url, int verCode) {
        VideoPluginManager.pluginUrl = url;
        VideoPluginManager.init(context, null);
    }
}
