package com.facebook;

/**
 * Holder of the app's listener type {@link a}.
 */
public class AccessToken {

    /**
     * Listener registered with the title bar, the ad manager and the download service; it
     * declares no callbacks.
     */
    public interface a {
    }
}
