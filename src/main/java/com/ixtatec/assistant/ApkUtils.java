package com.ixtatec.assistant;

import android.content.Context;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.melvabex.sandbox.job.service.ServiceManager;

/**
 * Questions about the apps installed on the device, and the state of a game package inside the
 * app's sandbox.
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
            ServiceManager.get(context).stopPackage(BoxApplication.getInstance().getSandboxUid(), pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
