package com.melvabex.sandbox.r.android.os;

import android.os.Parcel;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.os.Bundle}. */
public final class BundleICS {
    public static Class<?> Class = MirrorClass.load(BundleICS.class, "android.os.Bundle");
    public static MirrorField<Parcel> mParcelledData;
}
