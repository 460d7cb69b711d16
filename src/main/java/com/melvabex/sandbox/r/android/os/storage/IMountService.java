package com.melvabex.sandbox.r.android.os.storage;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.os.storage.IMountService}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IMountService {
    public static Class<?> Class = MirrorClass.load(IMountService.class, "android.os.storage.IMountService");
}
