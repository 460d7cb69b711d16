package com.ixtatec.assistant.sdk.biz.basemainstart.plugin.inner;

/**
 * The plugins the box carries itself: each with its package name and the name of its APK, both
 * in the app's assets and in the folder it is kept in (InnerPluginPaths).
 */
public enum PluginType {
    center("com.ixtatec.plugin.center", "plugin_center.apk"),
    memearch("com.ixtatec.plugin.memearch", "plugin_memearch.apk"),
    lvl("com.ixtatec.plugin.lvl", "plugin_lvl.apk");

    private final String pkgName;
    private final String pluginName;

    PluginType(String pkgName, String pluginName) {
        this.pkgName = pkgName;
        this.pluginName = pluginName;
    }

    public String getPkgName() {
        return pkgName;
    }

    /**
     * The APK's file name.
     */
    public String getPluginName() {
        return pluginName;
    }
}
