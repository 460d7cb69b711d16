package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Proxy for the activity manager that SandboxClient.attachContext installs in the host process.
 * Calls that name the sandboxed app's package go out under the host package; the host process
 * has no sandboxed app (its init package is unset), so there calls pass unchanged. A sandbox
 * process gets ActivityManagerHook from hookSystemServices instead.
 */
final class ActivityManagerHook2 extends HostServiceHook {
    ActivityManagerHook2(Context context, IInterface service) {
        super(context, service, "activity");
    }
}
