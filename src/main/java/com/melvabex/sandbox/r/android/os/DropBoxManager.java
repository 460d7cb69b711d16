package com.melvabex.sandbox.r.android.os;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.os.DropBoxManager}. */
public final class DropBoxManager {
    public static Class<?> Class = MirrorClass.load(DropBoxManager.class, "android.os.DropBoxManager");
    public static MirrorField<IInterface> mService;
}
