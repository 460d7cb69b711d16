package com.melvabex.sandbox.r.android.view;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticMethod;

/**
 * Mirror of the hidden interface {@code android.view.IWindowManager}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IWindowManager {
    public static Class<?> Class = MirrorClass.load(IWindowManager.class, "android.view.IWindowManager");

    /** Mirror of the hidden members of {@code android.view.IWindowManager.Stub}. */
    public static final class Stub {
        public static Class<?> Class = MirrorClass.load(Stub.class, "android.view.IWindowManager$Stub");
        public static MirrorStaticMethod<IInterface> asInterface;
    }
}
