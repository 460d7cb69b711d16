/*
 * Stand-in for Facebook Audience Network's click handler, under its shipped obfuscated name `g`
 * (not rebuilt: ads are an outside service). It reports nothing to any ad server.
 */
package com.facebook.ads.internal.g;

import android.content.Context;

/**
 * Handles the address of an ad click; here it does nothing.
 */
public class g {

    private g() {
    }

    /** The handler for a context. */
    public static g a(Context context) {
        return new g();
    }

    /** Handles a click address. */
    public void b(String url) {
    }
}
