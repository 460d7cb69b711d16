package com.melvabex.sandbox.r.android.app;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticField;
import com.melvabex.sandbox.r.MirrorStaticMethod;

/** Mirror of the hidden members of {@code android.app.NotificationManager}. */
public final class NotificationManager {
    public static Class<?> Class = MirrorClass.load(NotificationManager.class, "android.app.NotificationManager");
    public static MirrorStaticMethod<IInterface> getService;
    public static MirrorStaticField<IInterface> sService;
}
