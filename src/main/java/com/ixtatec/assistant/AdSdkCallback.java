package com.ixtatec.assistant;

/**
 * The app's callback for the ad format library. No ad network reaches the library in this build,
 * so nothing calls back.
 */
public class AdSdkCallback {
}
