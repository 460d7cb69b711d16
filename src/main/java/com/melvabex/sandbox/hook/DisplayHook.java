package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Proxy for the "display" service: calls go out under the host package.
 */
final class DisplayHook extends HostServiceHook {
    DisplayHook(Context context, IInterface service) {
        super(context, service, "display");
    }
}
