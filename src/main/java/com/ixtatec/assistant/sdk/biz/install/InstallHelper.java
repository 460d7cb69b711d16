package com.ixtatec.assistant.sdk.biz.install;

import android.content.Context;

import com.ixtatec.assistant.utilities.install.InstallService;

/**
 * Installs a downloaded APK through the app's install service.
 */
public class InstallHelper {

    /**
     * Checks the APK against the installed package's signature and opens the system installer for
     * it; downloadId goes along as the game id.
     */
    public static void install(Context context, String apkPath, String downloadId) {
        InstallService.getInstance(context).installPackage(apkPath, downloadId);
    }
}
