package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.content.IContentService}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IContentService {
    public static Class<?> Class = MirrorClass.load(IContentService.class, "android.content.IContentService");
}
