package com.melvabex.sandbox.r.android.content;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticField;
import com.melvabex.sandbox.r.MirrorStaticMethod;

/** Mirror of the hidden members of {@code android.content.ClipboardManager}. */
public final class ClipboardManager {
    public static Class<?> Class = MirrorClass.load(ClipboardManager.class, "android.content.ClipboardManager");
    public static MirrorStaticMethod<IInterface> getService;
    public static MirrorStaticField<IInterface> sService;
}
