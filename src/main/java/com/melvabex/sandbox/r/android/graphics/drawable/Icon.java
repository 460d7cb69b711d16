package com.melvabex.sandbox.r.android.graphics.drawable;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;
import com.melvabex.sandbox.r.MirrorMethod;

/** Mirror of the hidden members of {@code android.graphics.drawable.Icon}. */
public final class Icon {
    public static Class<?> Class = MirrorClass.load(Icon.class, "android.graphics.drawable.Icon");
    public static MirrorMethod<Integer> getType;
    public static MirrorField<String> mString1;
}
