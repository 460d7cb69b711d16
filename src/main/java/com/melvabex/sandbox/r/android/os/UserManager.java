package com.melvabex.sandbox.r.android.os;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.os.UserManager}. */
public final class UserManager {
    public static Class<?> Class = MirrorClass.load(UserManager.class, "android.os.UserManager");
    public static MirrorField<IInterface> mService;
}
