package com.melvabex.sandbox.r.android.view;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticField;

/** Mirror of the hidden members of {@code android.view.WindowManagerGlobal}. */
public final class WindowManagerGlobal {
    public static Class<?> Class = MirrorClass.load(WindowManagerGlobal.class, "android.view.WindowManagerGlobal");
    public static MirrorStaticField<IInterface> sWindowManagerService;
}
