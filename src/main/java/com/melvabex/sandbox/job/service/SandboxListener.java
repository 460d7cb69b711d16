package com.melvabex.sandbox.job.service;

import android.content.ComponentName;
import android.content.Intent;

import java.util.Map;

/**
 * Told of what happens in the sandbox: packages and components coming and going, packages
 * preparing and starting, and events and statistics.
 */
public interface SandboxListener {
    void onComponentAdded(ComponentName name);

    void onComponentRemoved(ComponentName name);

    void onComponentChanged(ComponentName component);

    void onPackageAdded(String pkg);

    void onPackageRemoved(String pkg);

    void onServiceIntent(int code, ComponentName component, Intent intent);

    void onFlagChanged(String flag, boolean enabled);

    void onEvent(int type, int code, String key, String value);

    void onStats(int type, Map stats);

    void onUpdate(String pkg);

    void onPrepare(String pkg);

    void onInit(String pkg);

    void onReady();
}
