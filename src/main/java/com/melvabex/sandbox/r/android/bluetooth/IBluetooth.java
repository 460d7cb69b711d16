package com.melvabex.sandbox.r.android.bluetooth;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.bluetooth.IBluetooth}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IBluetooth {
    public static Class<?> Class = MirrorClass.load(IBluetooth.class, "android.bluetooth.IBluetooth");
}
