package com.ixtatec.assistant;

import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Which outside packages sandboxed apps may reach, and which packages keep their receivers
 * registered while their processes are stopped.
 */
public class SandboxRules {
    /**
     * Google Play services and the Play store: sandboxed apps may send to them and receive from
     * them.
     */
    public static Set<String> allowedPackages = new HashSet<>(Arrays.asList(
            "com.google.android.gms", "com.google.android.gsf", "com.android.vending"));
    public static Set<String> playStorePackages = new HashSet<>(Arrays.asList("com.android.vending"));
    /**
     * Packages whose parsed manifests the package cache leaves out; none are named.
     */
    public static Set<String> packageEventIntents = new HashSet<>();
    public static Set<String> qqPackages = new HashSet<>(Arrays.asList("com.tencent.mobileqq", "com.tencent.tim"));

    public static boolean isAllowedPackage(String packageName) {
        return packageName != null && allowedPackages.contains(packageName);
    }

    /**
     * True for packages whose receivers stay registered when their processes stop.
     */
    public static boolean isRestricted(String packageName) {
        return isAllowedPackage(packageName);
    }

    /**
     * True for a cloud-messaging delivery or registration intent.
     */
    public static boolean isC2dmIntent(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        return "com.google.android.c2dm.intent.RECEIVE".equals(action)
                || "com.google.android.c2dm.intent.REGISTRATION".equals(action);
    }
}
