package com.melvabex.sandbox.r.android.content.pm;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorClass.Params;
import com.melvabex.sandbox.r.MirrorConstructor;
import com.melvabex.sandbox.r.MirrorStaticField;

/** Mirror of the hidden members of {@code android.content.pm.UserInfo}. */
public final class UserInfo {
    public static Class<?> Class = MirrorClass.load(UserInfo.class, "android.content.pm.UserInfo");
    public static MirrorStaticField<Integer> FLAG_PRIMARY;
    @Params({"int", "java.lang.String", "int"})
    public static MirrorConstructor<Object> ctor;
}
