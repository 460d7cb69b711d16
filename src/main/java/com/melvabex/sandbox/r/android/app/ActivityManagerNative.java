package com.melvabex.sandbox.r.android.app;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticField;
import com.melvabex.sandbox.r.MirrorStaticMethod;

/** Mirror of the hidden members of {@code android.app.ActivityManagerNative}. */
public final class ActivityManagerNative {
    public static Class<?> Class = MirrorClass.load(ActivityManagerNative.class, "android.app.ActivityManagerNative");
    public static MirrorStaticMethod<IInterface> getDefault;
    public static MirrorStaticField<Object> gDefault;
}
