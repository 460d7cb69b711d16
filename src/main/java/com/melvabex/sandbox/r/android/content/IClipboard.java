package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.content.IClipboard}: {@code Class} is the interface
 * a service proxy implements, null where the interface is absent.
 */
public final class IClipboard {
    public static Class<?> Class = MirrorClass.load(IClipboard.class, "android.content.IClipboard");
}
