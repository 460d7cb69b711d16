package com.ixtatec.assistant;

import com.ixtatec.assistant.sdk.BoxApplication;

/**
 * Questions about the apps installed on the device.
 */
public class ApkUtils {

    /**
     * True when the package is installed on the device.
     */
    public static boolean isInstalled(String pkgName) {
        try {
            return pkgName != null && BoxApplication.getInstance().getPackageManager().getPackageInfo(pkgName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
