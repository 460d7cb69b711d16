package com.melvabex.sandbox.r.android.media;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.media.IAudioService}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IAudioService {
    public static Class<?> Class = MirrorClass.load(IAudioService.class, "android.media.IAudioService");
}
