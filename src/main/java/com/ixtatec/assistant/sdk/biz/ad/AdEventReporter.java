package com.ixtatec.assistant.sdk.biz.ad;

import com.ixtatec.assistant.ad.event.AdEventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the steps of the plugin ads' downloads under the ad config's id.
 */
public class AdEventReporter {
    /** The event of an installed ad app. */
    public static final String INSTALL_EVENT = "installFinish";
    private static final AdEventReporter instance = new AdEventReporter();

    /** The ad config's id (its aid), empty until set. */
    public String adId = "";

    public static AdEventReporter getInstance() {
        return instance;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * Records event for the ad adId whose package is at apkPath.
     */
    public void reportEvent(int adId, String apkPath, String event) {
        Map<String, String> params = new HashMap<>();
        params.put("apkPath", apkPath);
        AdEventTracker.track(event, String.valueOf(adId), this.adId, params);
    }
}
