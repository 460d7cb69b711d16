package com.melvabex.sandbox.r.android.media.session;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.media.session.ISessionManager}: {@code Class} is
 * the interface a service proxy implements, null where the interface is absent.
 */
public final class ISessionManager {
    public static Class<?> Class = MirrorClass.load(ISessionManager.class, "android.media.session.ISessionManager");
}
