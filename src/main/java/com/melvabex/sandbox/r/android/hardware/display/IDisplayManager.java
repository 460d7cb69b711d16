package com.melvabex.sandbox.r.android.hardware.display;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.hardware.display.IDisplayManager}: {@code Class} is
 * the interface a service proxy implements, null where the interface is absent.
 */
public final class IDisplayManager {
    public static Class<?> Class = MirrorClass.load(IDisplayManager.class, "android.hardware.display.IDisplayManager");
}
