package com.melvabex.sandbox.r.com.android.internal.telephony;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code com.android.internal.telephony.ITelephonyRegistry}:
 * {@code Class} is the interface a service proxy implements, null where the interface is absent.
 */
public final class ITelephonyRegistry {
    public static Class<?> Class = MirrorClass.load(ITelephonyRegistry.class, "com.android.internal.telephony.ITelephonyRegistry");
}
