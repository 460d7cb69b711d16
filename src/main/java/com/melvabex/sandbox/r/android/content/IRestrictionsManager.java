package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.content.IRestrictionsManager}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IRestrictionsManager {
    public static Class<?> Class = MirrorClass.load(IRestrictionsManager.class, "android.content.IRestrictionsManager");
}
