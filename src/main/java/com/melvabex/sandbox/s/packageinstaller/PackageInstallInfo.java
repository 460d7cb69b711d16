package com.melvabex.sandbox.s.packageinstaller;

/**
 * An install request from a stub process: the sandbox user and the apk to install.
 */
public class PackageInstallInfo {
    public int vuid;
    public String apkPath;
    public int flags;
}
