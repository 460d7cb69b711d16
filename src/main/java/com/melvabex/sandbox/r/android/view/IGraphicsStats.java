package com.melvabex.sandbox.r.android.view;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.view.IGraphicsStats}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IGraphicsStats {
    public static Class<?> Class = MirrorClass.load(IGraphicsStats.class, "android.view.IGraphicsStats");
}
