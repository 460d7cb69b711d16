package com.melvabex.sandbox.r.android.content.res;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticField;

/** Mirror of the hidden members of {@code android.content.res.CompatibilityInfo}. */
public final class CompatibilityInfo {
    public static Class<?> Class = MirrorClass.load(CompatibilityInfo.class, "android.content.res.CompatibilityInfo");
    public static MirrorStaticField<Object> DEFAULT_COMPATIBILITY_INFO;
}
