package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Proxy for the "clipboard" service: calls go out under the host package.
 */
final class ClipboardHook extends HostServiceHook {
    ClipboardHook(Context context, IInterface service) {
        super(context, service, "clipboard");
    }
}
