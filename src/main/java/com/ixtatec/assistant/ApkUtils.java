package com.ixtatec.assistant;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.melvabex.sandbox.service.VirtualActivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * What the device has installed of a package, read from the package manager and kept until the
 * package is refreshed; and the state of a game package inside the app's sandbox.
 */
public class ApkUtils {
    private static final Map<String, PackageInfo> installed = new HashMap<String, PackageInfo>();

    /**
     * True when the package is installed on the device.
     */
    public static boolean isInstalled(String pkgName) {
        return pkgName != null && getPackageInfo(pkgName) != null;
    }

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

    /**
     * Whether the package is installed in the sandbox, for the sandbox user the app runs the game
     * under.
     */
    public static boolean isGameDownloaded(String pkg) {
        BoxApplication app = BoxApplication.getInstance();
        return AppInviteContent.Builder.isPackageInstalledForUser(app, pkg, app.getSandboxUid());
    }

    /**
     * Stops the package in the sandbox, so that a restore does not write under a running game.
     */
    public static void prepareRestore(Context context, String pkg) {
        try {
            VirtualActivityManager.getInstance(context).forceStopPackage(BoxApplication.getInstance().getSandboxUid(), pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
