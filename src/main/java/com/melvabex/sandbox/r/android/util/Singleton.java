package com.melvabex.sandbox.r.android.util;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.util.Singleton}. */
public final class Singleton {
    public static Class<?> Class = MirrorClass.load(Singleton.class, "android.util.Singleton");
    public static MirrorField<Object> mInstance;
}
