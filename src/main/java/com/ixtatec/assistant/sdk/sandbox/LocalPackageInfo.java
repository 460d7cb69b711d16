package com.ixtatec.assistant.sdk.sandbox;

import java.util.HashMap;
import java.util.Map;

/**
 * A game as the box knows it locally: the plugins found for it, keyed by plugin package name.
 */
public class LocalPackageInfo {
    private final String pkgName;
    private final Map<String, LocalPluginInfo> localPluginInfoMap = new HashMap<String, LocalPluginInfo>();

    public LocalPackageInfo(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public Map<String, LocalPluginInfo> getLocalPluginInfoMap() {
        return localPluginInfoMap;
    }
}
