package com.melvabex.sandbox.r.android.app;

import android.graphics.drawable.Icon;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.app.Notification}. */
public final class NotificationM {
    public static Class<?> Class = MirrorClass.load(NotificationM.class, "android.app.Notification");
    public static MirrorField<Icon> mSmallIcon;
    public static MirrorField<Icon> mLargeIcon;
}
