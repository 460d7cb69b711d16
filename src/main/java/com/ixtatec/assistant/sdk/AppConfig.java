package com.ixtatec.assistant.sdk;

/**
 * Feature switches of the box layer.
 */
public class AppConfig {
    /**
     * Turns on the mining view, the gold goods and the ad page report. Off unless set.
     */
    public static boolean AppFlags;
}
