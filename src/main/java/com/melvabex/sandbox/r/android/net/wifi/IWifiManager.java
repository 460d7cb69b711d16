package com.melvabex.sandbox.r.android.net.wifi;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.net.wifi.IWifiManager}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IWifiManager {
    public static Class<?> Class = MirrorClass.load(IWifiManager.class, "android.net.wifi.IWifiManager");
}
