package com.melvabex.sandbox.r.com.android.internal.view;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code com.android.internal.view.IInputMethodManager}:
 * {@code Class} is the interface a service proxy implements, null where the interface is absent.
 */
public final class IInputMethodManager {
    public static Class<?> Class = MirrorClass.load(IInputMethodManager.class, "com.android.internal.view.IInputMethodManager");
}
