package com.ixtatec.assistant;

import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Broadcasts only the system may send, and the Google packages that count as part of the
 * sandbox when the device has no Google Play services of its own.
 */
public class SandboxWhitelist {
    private static final Set<String> protectedActions = new HashSet<>(Arrays.asList(
            Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED,
            Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_CHANGED, Intent.ACTION_PACKAGE_RESTARTED,
            Intent.ACTION_PACKAGE_DATA_CLEARED, Intent.ACTION_PACKAGE_FULLY_REMOVED,
            Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT,
            Intent.ACTION_TIME_TICK, Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_SHUTDOWN));

    /**
     * Makes the Google packages sandbox packages: they are no longer reached outside.
     */
    public static void addGooglePlayServices() {
        SandboxRules.allowedPackages.removeAll(Arrays.asList(
                "com.google.android.gms", "com.google.android.gsf", "com.android.vending"));
    }

    /**
     * True for an action only the system may broadcast.
     */
    public static boolean isProtected(String action) {
        return action != null && protectedActions.contains(action);
    }
}
