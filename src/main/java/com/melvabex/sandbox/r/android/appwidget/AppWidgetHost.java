package com.melvabex.sandbox.r.android.appwidget;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticField;

/** Mirror of the hidden members of {@code android.appwidget.AppWidgetHost}. */
public final class AppWidgetHost {
    public static Class<?> Class = MirrorClass.load(AppWidgetHost.class, "android.appwidget.AppWidgetHost");
    public static MirrorStaticField<IInterface> sService;
}
