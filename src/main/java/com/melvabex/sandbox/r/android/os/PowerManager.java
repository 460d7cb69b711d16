package com.melvabex.sandbox.r.android.os;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.os.PowerManager}. */
public final class PowerManager {
    public static Class<?> Class = MirrorClass.load(PowerManager.class, "android.os.PowerManager");
    public static MirrorField<IInterface> mService;
}
