package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Proxy for the "media_router" service: calls go out under the host package.
 */
final class MediaRouterHook extends HostServiceHook {
    MediaRouterHook(Context context, IInterface service) {
        super(context, service, "media_router");
    }
}
