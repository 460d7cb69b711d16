package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.app.IAlarmManager}: {@code Class} is the interface
 * a service proxy implements, null where the interface is absent.
 */
public final class IAlarmManager {
    public static Class<?> Class = MirrorClass.load(IAlarmManager.class, "android.app.IAlarmManager");
}
