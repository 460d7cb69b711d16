package com.ixtatec.assistant;

import android.content.ComponentName;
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

    private static final Set<String> googlePackages = new HashSet<>(Arrays.asList(
            "com.google.android.gms", "com.google.android.gsf", "com.android.vending"));
    /**
     * The Google services framework's providers: their settings and ids.
     */
    private static final Set<String> googleAuthorities = new HashSet<>(Arrays.asList(
            "com.google.android.gsf.gservices", "com.google.settings"));

    /**
     * Makes the Google packages sandbox packages: they are no longer reached outside.
     */
    public static void addGooglePlayServices() {
        SandboxRules.allowedPackages.removeAll(googlePackages);
    }

    /**
     * True for a Google package that sandboxed apps may not reach outside.
     */
    private static boolean isHiddenGooglePackage(String packageName) {
        return googlePackages.contains(packageName) && !SandboxRules.isAllowedPackage(packageName);
    }

    /**
     * True when an account type is kept from sandboxed apps: the Google accounts of the device
     * while Google Play services are out of their reach.
     */
    public static boolean isGlobalAllowed(String accountType, boolean isSystem) {
        return isSystem && "com.google".equals(accountType) && isHiddenGooglePackage("com.google.android.gms");
    }

    /**
     * True for a package whose processes are left out of the process lists sandboxed apps see.
     */
    public static boolean isPackageAllowed(String packageName) {
        return isHiddenGooglePackage(packageName);
    }

    /**
     * True for an outside service sandboxed apps may not start or bind.
     */
    public static boolean isBlockedService(String packageName, Intent intent) {
        return isHiddenGooglePackage(packageName);
    }

    /**
     * True for an outside provider authority sandboxed apps get no provider for.
     */
    public static boolean isExempt(String authority) {
        return googleAuthorities.contains(authority) && isHiddenGooglePackage("com.google.android.gsf");
    }

    /**
     * True for an activity start the sandbox answers as done without starting it: one aimed at
     * a Google package, or at the Play store's market links, out of the sandbox's reach.
     */
    public static boolean isIntentAllowed(Intent intent) {
        ComponentName component = intent.getComponent();
        String packageName = component != null ? component.getPackageName() : intent.getPackage();
        if (packageName != null) {
            return isHiddenGooglePackage(packageName);
        }
        return "market".equals(intent.getScheme()) && isHiddenGooglePackage("com.android.vending");
    }

    /**
     * True for an action only the system may broadcast.
     */
    public static boolean isProtected(String action) {
        return action != null && protectedActions.contains(action);
    }
}
