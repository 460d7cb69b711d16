package com.ixtatec.assistant;

import android.content.Context;

import java.util.List;

/**
 * Network and storage checks; the work is done by com.facebook.DeviceHelper.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return com.facebook.DeviceHelper.isConnected(context);
    }

    /**
     * The root paths of the mounted storage volumes.
     */
    public static List<String> getStorageDirs(Context context) {
        return com.facebook.DeviceHelper.storageRoots(context);
    }
}
