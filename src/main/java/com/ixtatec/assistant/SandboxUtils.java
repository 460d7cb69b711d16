package com.ixtatec.assistant;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ixtatec.assistant.sdk.BoxApplication;

import java.io.File;

/**
 * Host-side checks and upkeep of the sandbox's files.
 */
public class SandboxUtils {

    /**
     * True when the host declares the sandbox's stub activities, so games can run in it.
     */
    public static boolean isSupported() {
        Context context = BoxApplication.getInstance();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getActivityInfo(
                    new ComponentName(context, SandboxConfig.ACTIVITY_PROXY + "0"), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Creates the sandbox's data dir under the host's own.
     */
    public static void prepare() {
        Context context = BoxApplication.getInstance();
        if (context != null) {
            new File(context.getApplicationInfo().dataDir, SandboxConfig.DATA_DIR_NAME).mkdirs();
        }
    }

    /**
     * Empties the sandbox's temporary dir.
     */
    public static void reset() {
        Context context = BoxApplication.getInstance();
        if (context != null) {
            deleteContents(new File(new File(context.getApplicationInfo().dataDir, SandboxConfig.DATA_DIR_NAME), ".sandbox_tmp"));
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteContents(f);
                }
                f.delete();
            }
        }
    }
}
