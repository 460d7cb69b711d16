package com.melvabex.sandbox.job.service;

import com.ixtatec.assistant.SettingsProvider;

/**
 * What the sandbox asks of the host application: permission decisions and the identity it shows
 * for sandboxed apps.
 */
public interface SandboxCallback {
    boolean onCheckPermission(int code, String packageName, String permission);

    int getFallbackIcon(String packageName);

    String getAppName();

    String getChannelName();

    String getSuffix();

    String getDeviceId2();

    int getIconRes();

    SettingsProvider.Settings createSettings();
}
