/*
 * Stand-in for the Facebook SDK's server protocol, under its shipped obfuscated name `y` (not
 * rebuilt: Facebook share is an outside service).
 */
package com.facebook.internal;

import android.os.Bundle;

/**
 * Facebook web dialog addresses and parameters.
 */
public final class y {

    private y() {
    }

    /** The authority web dialogs are served from. */
    public static String a() {
        return "m.facebook.com";
    }

    /**
     * The query parameters of a web fallback call; null, as the app's key hash is unknown here.
     */
    public static Bundle a(String callId, int version, Bundle methodArgs) {
        return null;
    }
}
