package com.ixtatec.assistant.ad.common;

import android.app.Application;

/**
 * Starts the ad networks' SDKs at app start. Baidu, GDT and the Audience Network are outside ad
 * services that this build does not carry, so none needs starting; the app's own ads need no SDK.
 */
public class AdSdkInitializer {

    public static void init(Application application) {
    }
}
