package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.os.IVibratorService}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IVibratorService {
    public static Class<?> Class = MirrorClass.load(IVibratorService.class, "android.os.IVibratorService");
}
