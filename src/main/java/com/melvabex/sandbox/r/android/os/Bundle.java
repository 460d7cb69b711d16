package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.os.Bundle}. */
public final class Bundle {
    public static Class<?> Class = MirrorClass.load(Bundle.class, "android.os.Bundle");
    public static MirrorField<Boolean> mAllowFds;
}
