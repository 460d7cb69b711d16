package com.melvabex.sandbox.r.android.view;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticField;

/** Mirror of the hidden members of {@code android.view.Display}. */
public final class Display {
    public static Class<?> Class = MirrorClass.load(Display.class, "android.view.Display");
    public static MirrorStaticField<IInterface> sWindowManager;
}
