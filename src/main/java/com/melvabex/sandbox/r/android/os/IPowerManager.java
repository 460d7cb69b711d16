package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.os.IPowerManager}: {@code Class} is the interface a
 * service proxy implements, null where the interface is absent.
 */
public final class IPowerManager {
    public static Class<?> Class = MirrorClass.load(IPowerManager.class, "android.os.IPowerManager");
}
