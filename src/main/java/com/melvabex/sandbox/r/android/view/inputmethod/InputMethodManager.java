package com.melvabex.sandbox.r.android.view.inputmethod;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.view.inputmethod.InputMethodManager}. */
public final class InputMethodManager {
    public static Class<?> Class = MirrorClass.load(InputMethodManager.class, "android.view.inputmethod.InputMethodManager");
    public static MirrorField<IInterface> mService;
}
