package com.ixtatec.assistant;

import android.content.pm.PackageInfo;

import com.ixtatec.assistant.sdk.BoxApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * What the device has installed of a package, read from the package manager and kept until the
 * package is refreshed.
 */
public class ApkUtils {
    private static final Map<String, PackageInfo> installed = new HashMap<String, PackageInfo>();

    /**
     * The installed version code of pkg; 0 when it is not installed.
     */
    public static int getVersionCode(String pkg) {
        PackageInfo info = getPackageInfo(pkg);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Forgets what is kept of pkg and reads it again, after it may have been installed, updated or
     * removed.
     */
    public static void refresh(String pkg) {
        synchronized (installed) {
            installed.remove(pkg);
        }
        getPackageInfo(pkg);
    }

    private static PackageInfo getPackageInfo(String pkg) {
        synchronized (installed) {
            PackageInfo info = installed.get(pkg);
            if (info == null) {
                try {
                    info = BoxApplication.getInstance().getPackageManager().getPackageInfo(pkg, 0);
                    installed.put(pkg, info);
                } catch (Exception e) {
                    // not installed
                }
            }
            return info;
        }
    }
}
