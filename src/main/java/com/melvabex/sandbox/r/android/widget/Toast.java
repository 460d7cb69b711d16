package com.melvabex.sandbox.r.android.widget;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticField;

/** Mirror of the hidden members of {@code android.widget.Toast}. */
public final class Toast {
    public static Class<?> Class = MirrorClass.load(Toast.class, "android.widget.Toast");
    public static MirrorStaticField<IInterface> sService;
}
