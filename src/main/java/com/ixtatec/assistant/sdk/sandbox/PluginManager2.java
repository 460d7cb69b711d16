package com.ixtatec.assistant.sdk.sandbox;

import android.os.Environment;

import com.melvabex.sandbox.NativeUtils;

/**
 * The app's handle on the sandbox that runs the game and its plugins (ad plugins among them).
 */
public class PluginManager2 {

    /**
     * The folder a sandboxed app of user uid sees as its external storage, as the sandbox's file
     * redirection resolves it (GDT ads, for one, download their APKs under GDTDOWNLOAD/apk in it).
     */
    public static String describeCode(int uid) {
        return NativeUtils.resolvePath(Environment.getExternalStorageDirectory().getAbsolutePath());
    }
}
