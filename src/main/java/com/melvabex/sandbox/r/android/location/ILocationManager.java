package com.melvabex.sandbox.r.android.location;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.location.ILocationManager}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class ILocationManager {
    public static Class<?> Class = MirrorClass.load(ILocationManager.class, "android.location.ILocationManager");
}
