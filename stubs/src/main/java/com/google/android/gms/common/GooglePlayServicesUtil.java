/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (not rebuilt: Play services is an
 * outside service). This machine has no Play services, so it always answers SERVICE_MISSING.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * Tells whether Google Play services can be used.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * Returns {@link ConnectionResult#SERVICE_MISSING}: Play services is not installed here.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
