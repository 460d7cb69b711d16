package com.melvabex.sandbox.r.com.android.internal.appwidget;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code com.android.internal.appwidget.IAppWidgetService}:
 * {@code Class} is the interface a service proxy implements, null where the interface is absent.
 */
public final class IAppWidgetService {
    public static Class<?> Class = MirrorClass.load(IAppWidgetService.class, "com.android.internal.appwidget.IAppWidgetService");
}
