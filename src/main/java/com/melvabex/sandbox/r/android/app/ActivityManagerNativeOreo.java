package com.melvabex.sandbox.r.android.app;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticMethod;

/**
 * Mirror of the hidden members of {@code android.app.ActivityManagerNative}. From O on
 * {@code getDefault} still answers there, forwarding to {@code ActivityManager.getService()}.
 */
public final class ActivityManagerNativeOreo {
    public static Class<?> Class = MirrorClass.load(ActivityManagerNativeOreo.class, "android.app.ActivityManagerNative");
    public static MirrorStaticMethod<IInterface> getDefault;
}
