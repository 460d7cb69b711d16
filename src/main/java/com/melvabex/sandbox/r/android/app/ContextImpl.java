package com.melvabex.sandbox.r.android.app;

import android.content.Context;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;
import com.melvabex.sandbox.r.MirrorStaticMethod;

/** Mirror of the hidden members of {@code android.app.ContextImpl}. */
public final class ContextImpl {
    public static Class<?> Class = MirrorClass.load(ContextImpl.class, "android.app.ContextImpl");
    public static MirrorStaticMethod<Context> getImpl;
    public static MirrorField<Object> mPackageInfo;
}
