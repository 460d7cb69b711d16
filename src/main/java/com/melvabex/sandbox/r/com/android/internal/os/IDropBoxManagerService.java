package com.melvabex.sandbox.r.com.android.internal.os;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code com.android.internal.os.IDropBoxManagerService}:
 * {@code Class} is the interface a service proxy implements, null where the interface is absent.
 */
public final class IDropBoxManagerService {
    public static Class<?> Class = MirrorClass.load(IDropBoxManagerService.class, "com.android.internal.os.IDropBoxManagerService");
}
