package com.ixtatec.assistant.sdk.sandbox;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The games known locally, with their plugins, keyed by game package name.
 */
public class LocalPackageRegistry {
    private static final Map<String, LocalPackageInfo> packages = new ConcurrentHashMap<String, LocalPackageInfo>();

    /**
     * The game's local info, or null when none is known.
     */
    public static LocalPackageInfo getPackageInfo(String pkgName) {
        return pkgName == null ? null : packages.get(pkgName);
    }

    /**
     * Records the game's info under its package name; null is ignored.
     */
    public static void putPackage(LocalPackageInfo packageInfo) {
        if (packageInfo != null) {
            packages.put(packageInfo.getPkgName(), packageInfo);
        }
    }
}
