package com.melvabex.sandbox.r.android.content;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.content.ClipboardManager}. */
public final class ClipboardManagerOreo {
    public static Class<?> Class = MirrorClass.load(ClipboardManagerOreo.class, "android.content.ClipboardManager");
    public static MirrorField<IInterface> mService;
}
