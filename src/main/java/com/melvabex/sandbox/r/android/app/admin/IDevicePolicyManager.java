package com.melvabex.sandbox.r.android.app.admin;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.app.admin.IDevicePolicyManager}: {@code Class} is
 * the interface a service proxy implements, null where the interface is absent.
 */
public final class IDevicePolicyManager {
    public static Class<?> Class = MirrorClass.load(IDevicePolicyManager.class, "android.app.admin.IDevicePolicyManager");
}
