package com.melvabex.sandbox.r.android.service.persistentdata;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface
 * {@code android.service.persistentdata.IPersistentDataBlockService}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IPersistentDataBlockService {
    public static Class<?> Class = MirrorClass.load(IPersistentDataBlockService.class, "android.service.persistentdata.IPersistentDataBlockService");
}
