package com.melvabex.sandbox.r.android.content.pm;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.content.pm.IShortcutService}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IShortcutService {
    public static Class<?> Class = MirrorClass.load(IShortcutService.class, "android.content.pm.IShortcutService");
}
