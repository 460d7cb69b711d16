package com.melvabex.sandbox.r.android.bluetooth;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.bluetooth.IBluetoothManager}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IBluetoothManager {
    public static Class<?> Class = MirrorClass.load(IBluetoothManager.class, "android.bluetooth.IBluetoothManager");
}
