package com.melvabex.sandbox.r.android.content;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.content.RestrictionsManager}. */
public final class RestrictionsManager {
    public static Class<?> Class = MirrorClass.load(RestrictionsManager.class, "android.content.RestrictionsManager");
    public static MirrorField<IInterface> mService;
}
