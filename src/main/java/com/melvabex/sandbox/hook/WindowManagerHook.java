package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Proxy for the "window" service: calls go out under the host package.
 */
final class WindowManagerHook extends HostServiceHook {
    WindowManagerHook(Context context, IInterface service) {
        super(context, service, "window");
    }
}
