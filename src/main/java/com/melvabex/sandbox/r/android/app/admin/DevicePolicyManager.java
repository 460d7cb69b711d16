package com.melvabex.sandbox.r.android.app.admin;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.app.admin.DevicePolicyManager}. */
public final class DevicePolicyManager {
    public static Class<?> Class = MirrorClass.load(DevicePolicyManager.class, "android.app.admin.DevicePolicyManager");
    public static MirrorField<IInterface> mService;
}
