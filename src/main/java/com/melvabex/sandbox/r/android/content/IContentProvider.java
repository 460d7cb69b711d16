package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.content.IContentProvider}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IContentProvider {
    public static Class<?> Class = MirrorClass.load(IContentProvider.class, "android.content.IContentProvider");
}
