package com.melvabex.sandbox.r.android.appwidget;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticField;

/** Mirror of the hidden members of {@code android.appwidget.AppWidgetManager}. */
public final class AppWidgetManager {
    public static Class<?> Class = MirrorClass.load(AppWidgetManager.class, "android.appwidget.AppWidgetManager");
    public static MirrorStaticField<IInterface> sService;
}
