package com.melvabex.sandbox.service;

/**
 * Told when a sandboxed package gets its first process in a user and when its last one ends.
 */
public interface PackageStateListener {
    void onPackageStarted(int userId, String packageName);

    void onPackageStopped(int userId, String packageName);
}
