package com.ixtatec.assistant;

import org.json.JSONObject;

/**
 * Process-wide values sent with events and requests.
 */
public class AppConfig {
    /**
     * Added to secondary tracker events when set.
     */
    public static JSONObject callerInfo;
    public static JSONObject deviceInfo;
    /**
     * The signed-in user's token, or null when signed out.
     */
    public static String token;
    /**
     * The install channel, sent as CHANNEL_ID with every primary tracker event.
     */
    public static String defaultChannel;
    /**
     * True when images are to be loaded on Wi-Fi only.
     */
    public static boolean wifiOnlyImages;

    public static void setWifiOnlyImages(boolean wifiOnly) {
        wifiOnlyImages = wifiOnly;
    }

    public static void setToken(String newToken) {
        token = newToken;
    }
}
