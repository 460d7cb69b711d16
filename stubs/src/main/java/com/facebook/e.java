/*
 * Stand-in for the Facebook SDK's settings holder, under its shipped obfuscated name `e` (not
 * rebuilt: Facebook share is an outside service). The SDK is never initialised here.
 */
package com.facebook;

import android.content.Context;

/**
 * Facebook SDK settings.
 */
public final class e {

    private e() {
    }

    /**
     * The application context the SDK was initialised with; null, as it never is here.
     */
    public static Context g() {
        return null;
    }

    /**
     * The Facebook app id; null, as none is configured here.
     */
    public static String k() {
        return null;
    }
}
