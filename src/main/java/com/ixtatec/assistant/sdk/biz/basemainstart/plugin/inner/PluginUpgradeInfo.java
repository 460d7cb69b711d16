package com.ixtatec.assistant.sdk.biz.basemainstart.plugin.inner;

/**
 * The data of /boxv2/plugin/get_upgrade_info's answer: the server's newest build of each built-in
 * plugin.
 */
public class PluginUpgradeInfo {
    private PluginInfo pluginCenter;
    private PluginInfo memearchPlugin;
    private PluginInfo lvlPlugin;

    public PluginInfo getPluginCenter() {
        return pluginCenter;
    }

    public PluginInfo getMemearchPlugin() {
        return memearchPlugin;
    }

    public PluginInfo getLvlPlugin() {
        return lvlPlugin;
    }

    /**
     * One plugin build: its package, version code and where to fetch it.
     */
    public static class PluginInfo {
        private String pkgName;
        private int verCode;
        private String downloadUrl;

        public String getPkgName() {
            return pkgName;
        }

        public int getVerCode() {
            return verCode;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
