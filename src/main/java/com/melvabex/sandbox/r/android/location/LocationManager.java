package com.melvabex.sandbox.r.android.location;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.location.LocationManager}. */
public final class LocationManager {
    public static Class<?> Class = MirrorClass.load(LocationManager.class, "android.location.LocationManager");
    public static MirrorField<IInterface> mService;
}
