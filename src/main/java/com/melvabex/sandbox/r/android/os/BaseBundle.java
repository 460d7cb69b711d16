package com.melvabex.sandbox.r.android.os;

import android.os.Parcel;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.os.BaseBundle}. */
public final class BaseBundle {
    public static Class<?> Class = MirrorClass.load(BaseBundle.class, "android.os.BaseBundle");
    public static MirrorField<Parcel> mParcelledData;
}
