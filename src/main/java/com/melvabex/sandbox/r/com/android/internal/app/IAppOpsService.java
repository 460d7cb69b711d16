package com.melvabex.sandbox.r.com.android.internal.app;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code com.android.internal.app.IAppOpsService}: {@code Class} is
 * the interface a service proxy implements, null where the interface is absent.
 */
public final class IAppOpsService {
    public static Class<?> Class = MirrorClass.load(IAppOpsService.class, "com.android.internal.app.IAppOpsService");
}
