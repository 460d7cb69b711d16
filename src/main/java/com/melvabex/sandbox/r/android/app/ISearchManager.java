package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.app.ISearchManager}: {@code Class} is the interface
 * a service proxy implements, null where the interface is absent.
 */
public final class ISearchManager {
    public static Class<?> Class = MirrorClass.load(ISearchManager.class, "android.app.ISearchManager");
}
