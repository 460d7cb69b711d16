package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Proxy for the "audio" service: calls go out under the host package.
 */
final class AudioServiceHook extends HostServiceHook {
    AudioServiceHook(Context context, IInterface service) {
        super(context, service, "audio");
    }
}
