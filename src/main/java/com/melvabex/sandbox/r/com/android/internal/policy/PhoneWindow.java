package com.melvabex.sandbox.r.com.android.internal.policy;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticField;

/** Holds the mirrors nested in the hidden {@code com.android.internal.policy.PhoneWindow}. */
public final class PhoneWindow {
    /**
     * Mirror of the hidden members of
     * {@code com.android.internal.policy.PhoneWindow.WindowManagerHolder}.
     */
    public static final class WindowManagerHolder {
        public static Class<?> Class = MirrorClass.load(WindowManagerHolder.class, "com.android.internal.policy.PhoneWindow$WindowManagerHolder");
        public static MirrorStaticField<IInterface> sWindowManager;
    }
}
