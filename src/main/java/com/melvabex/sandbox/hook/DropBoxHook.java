package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Proxy for the "dropbox" service: calls go out under the host package.
 */
final class DropBoxHook extends HostServiceHook {
    DropBoxHook(Context context, IInterface service) {
        super(context, service, "dropbox");
    }
}
