package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticMethod;

/** Mirror of the hidden members of {@code android.os.Process}. */
public final class Process {
    public static Class<?> Class = MirrorClass.load(Process.class, "android.os.Process");
    public static MirrorStaticMethod<Void> setArgV0;
}
