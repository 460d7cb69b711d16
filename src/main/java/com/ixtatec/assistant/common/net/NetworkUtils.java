package com.ixtatec.assistant.common.net;

import android.content.Context;

/**
 * Network checks; the work is done by com.facebook.DeviceHelper.
 */
public class NetworkUtils {

    public static boolean isWifiConnected(Context context) {
        return com.facebook.DeviceHelper.isWifi(context);
    }
}
