package com.melvabex.sandbox.r.android.os.storage;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.os.storage.IStorageManager}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IStorageManager {
    public static Class<?> Class = MirrorClass.load(IStorageManager.class, "android.os.storage.IStorageManager");
}
