package com.ixtatec.assistant;

import android.app.Application;

/**
 * The ad format library's entry: started with the application, it keeps the callback the app
 * gives it.
 */
public class AdSdk {
    private static AdSdk instance;
    private AdSdkCallback callback;

    public static void init(Application application) {
        instance = new AdSdk();
    }

    /**
     * The instance made by init; null before.
     */
    public static AdSdk getInstance() {
        return instance;
    }

    public void setCallback(AdSdkCallback callback) {
        this.callback = callback;
    }
}
