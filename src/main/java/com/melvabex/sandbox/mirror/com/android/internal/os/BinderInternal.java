package com.melvabex.sandbox.mirror.com.android.internal.os;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticMethod;

/** Mirror of the hidden members of {@code com.android.internal.os.BinderInternal}. */
public final class BinderInternal {
    public static Class<?> Class = MirrorClass.load(BinderInternal.class, "com.android.internal.os.BinderInternal");
    public static MirrorStaticMethod<Void> joinThreadPool;
}
