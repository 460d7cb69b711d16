package com.ixtatec.assistant;

import android.os.Build;

/**
 * Platform checks that the sandbox hooks branch on.
 */
public final class CpuAbi {
    private CpuAbi() {
    }

    /**
     * Whether this device runs Android 8.0 (API 26) or later.
     */
    public static boolean isAndroidOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
