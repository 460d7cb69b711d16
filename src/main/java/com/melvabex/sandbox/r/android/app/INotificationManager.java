package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.app.INotificationManager}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class INotificationManager {
    public static Class<?> Class = MirrorClass.load(INotificationManager.class, "android.app.INotificationManager");
}
