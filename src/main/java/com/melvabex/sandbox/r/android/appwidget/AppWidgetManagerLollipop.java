package com.melvabex.sandbox.r.android.appwidget;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.appwidget.AppWidgetManager}. */
public final class AppWidgetManagerLollipop {
    public static Class<?> Class = MirrorClass.load(AppWidgetManagerLollipop.class, "android.appwidget.AppWidgetManager");
    public static MirrorField<IInterface> mService;
}
