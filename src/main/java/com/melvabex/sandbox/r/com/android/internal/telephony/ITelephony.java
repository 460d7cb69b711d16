package com.melvabex.sandbox.r.com.android.internal.telephony;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code com.android.internal.telephony.ITelephony}: {@code Class}
 * is the interface a service proxy implements, null where the interface is absent.
 */
public final class ITelephony {
    public static Class<?> Class = MirrorClass.load(ITelephony.class, "com.android.internal.telephony.ITelephony");
}
