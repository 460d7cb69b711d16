package com.ixtatec.assistant;

import android.content.Context;

import java.util.List;

/**
 * Network and storage checks; the work is done by com.facebook.a.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return com.facebook.a.d(context);
    }

    /**
     * The root paths of the mounted storage volumes.
     */
    public static List<String> getStorageDirs(Context context) {
        return com.facebook.a.h(context);
    }
}
