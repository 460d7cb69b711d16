package com.melvabex.sandbox.hook;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Readies the process for the reflection that the hooks use on the framework's hidden members.
 */
final class HookEnvironment {
    private HookEnvironment() {
    }

    /**
     * From API 28 the runtime refuses hidden members to apps unless they are exempted; this
     * exempts them all. The runtime's own methods are looked up through reflection on Class so
     * the lookup is not refused itself. A failure leaves the process as it was.
     */
    static void prepare() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> runtimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(runtimeClass, "getRuntime", new Class[0]);
            Method setExemptions = (Method) getDeclaredMethod.invoke(runtimeClass, "setHiddenApiExemptions",
                    new Class[] {String[].class});
            setExemptions.invoke(getRuntime.invoke(null), new Object[] {new String[] {"L"}});
        } catch (Throwable ignored) {
        }
    }
}
