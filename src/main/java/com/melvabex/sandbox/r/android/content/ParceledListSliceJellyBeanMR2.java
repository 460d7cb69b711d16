package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorClass.Params;
import com.melvabex.sandbox.r.MirrorConstructor;

/** Mirror of the hidden members of {@code android.content.pm.ParceledListSlice}. */
public final class ParceledListSliceJellyBeanMR2 {
    public static Class<?> Class = MirrorClass.load(ParceledListSliceJellyBeanMR2.class, "android.content.pm.ParceledListSlice");
    @Params({"java.util.List"})
    public static MirrorConstructor<Object> ctor;
}
