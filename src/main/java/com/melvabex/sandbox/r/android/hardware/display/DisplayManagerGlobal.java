package com.melvabex.sandbox.r.android.hardware.display;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;
import com.melvabex.sandbox.r.MirrorStaticMethod;

/** Mirror of the hidden members of {@code android.hardware.display.DisplayManagerGlobal}. */
public final class DisplayManagerGlobal {
    public static Class<?> Class = MirrorClass.load(DisplayManagerGlobal.class, "android.hardware.display.DisplayManagerGlobal");
    public static MirrorStaticMethod<Object> getInstance;
    public static MirrorField<IInterface> mDm;
}
