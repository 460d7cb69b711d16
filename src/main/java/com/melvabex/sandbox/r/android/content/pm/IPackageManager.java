package com.melvabex.sandbox.r.android.content.pm;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.content.pm.IPackageManager}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IPackageManager {
    public static Class<?> Class = MirrorClass.load(IPackageManager.class, "android.content.pm.IPackageManager");
}
