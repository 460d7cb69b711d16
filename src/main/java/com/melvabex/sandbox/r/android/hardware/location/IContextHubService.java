package com.melvabex.sandbox.r.android.hardware.location;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.hardware.location.IContextHubService}:
 * {@code Class} is the interface a service proxy implements, null where the interface is absent.
 */
public final class IContextHubService {
    public static Class<?> Class = MirrorClass.load(IContextHubService.class, "android.hardware.location.IContextHubService");
}
