package com.melvabex.sandbox.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.ResultReceiver;

import java.util.Map;

/**
 * Watches what happens inside the sandbox: packages starting, stopping and crashing, services,
 * reports and user events; it also answers status queries for the host.
 */
public interface SandboxMonitor {
    void onEvent(int type, Map<String, String> attrs);

    void onPackageActive(String packageName);

    void onPackageExited(String packageName);

    void onPackageStarted(String packageName);

    void onPackageStopped(String packageName);

    void onPackageKilled(String packageName);

    void onReport(int userId, int pid, String type, String intent);

    void onServiceCreated(ComponentName component);

    void onServiceDestroyed(ComponentName component);

    void onCrash(String packageName, boolean foreground);

    void onInstallReferrer(int userId, ComponentName component, Intent intent);

    void onUserEvent(int userId);

    boolean handleRequest(int userId, String packageName, ResultReceiver receiver);

    int getPackageStatus(String packageName);

    int getActiveCount();

    String getInfo();

    void prepareBootBroadcasts();
}
