package com.ixtatec.assistant.ad;

import com.ixtatec.assistant.ad.common.AdNativeItem;
import com.ixtatec.assistant.ad.config.AdConfigManager;

/**
 * Downloads of the apps that ads offer: each request goes to the app's ad config listener, which
 * hands it to the download service.
 */
public class AdDownloadHelper {

    /**
     * Nothing to set up: requests go straight to the listener.
     */
    public static void init() {
    }

    /**
     * Nothing to start: the download service starts with each request.
     */
    public static void start() {
    }

    /**
     * Nothing to prepare before an ad is bound.
     */
    public static void prepare() {
    }

    /**
     * Asks for the download of url, the app packageName offered by the ad item.
     */
    public static void download(String url, String packageName, String bid, String pid, AdNativeItem item) {
        AdConfigManager.requestDownload(url, packageName, bid, pid, item);
    }
}
