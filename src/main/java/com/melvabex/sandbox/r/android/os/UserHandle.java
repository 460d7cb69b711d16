package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticMethod;

/** Mirror of the hidden members of {@code android.os.UserHandle}. */
public final class UserHandle {
    public static Class<?> Class = MirrorClass.load(UserHandle.class, "android.os.UserHandle");
    public static MirrorStaticMethod<Integer> getCallingUserId;
}
