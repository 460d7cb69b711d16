package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticField;

/** Mirror of the hidden members of {@code android.app.ActivityManager}. */
public final class ActivityManagerOreo {
    public static Class<?> Class = MirrorClass.load(ActivityManagerOreo.class, "android.app.ActivityManager");
    public static MirrorStaticField<Object> IActivityManagerSingleton;
}
