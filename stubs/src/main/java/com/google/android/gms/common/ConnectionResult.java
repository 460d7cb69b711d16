/*
 * Stand-in for Google Play services' ConnectionResult (not rebuilt: Play services is an outside
 * service). Only the status codes the app and GooglePlayServicesUtil use.
 */
package com.google.android.gms.common;

/**
 * Status codes of Google Play services.
 */
public class ConnectionResult {
    /** Play services is present and usable. */
    public static final int SUCCESS = 0;
    /** Play services is not on the device. */
    public static final int SERVICE_MISSING = 1;
}
