/*
 * Stand-in for the Facebook SDK's server-side app settings, under its shipped obfuscated name `k`
 * (not rebuilt: Facebook share is an outside service). No settings are ever fetched here.
 */
package com.facebook.internal;

import android.net.Uri;

/**
 * App settings fetched from Facebook.
 */
public final class k {

    private k() {
    }

    /**
     * The configuration of one dialog feature.
     */
    public interface a {

        /** The feature's web fallback URL. */
        Uri c();

        /** The protocol versions the feature supports. */
        int[] d();
    }

    /**
     * The configuration of a dialog feature for an app; null, as none is fetched here.
     */
    public static a a(String applicationId, String action, String featureName) {
        return null;
    }
}
