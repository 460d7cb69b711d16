package com.melvabex.sandbox.s.packageinstaller;

import java.io.Serializable;

/**
 * An install request from a stub process: the sandbox user and the apk to install.
 */
public class PackageInstallInfo implements Serializable {
    public int vuid;
    public String apkPath;
    public int flags;
}
