package com.melvabex.sandbox.r.android.media;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;
import com.melvabex.sandbox.r.MirrorStaticField;

/** Mirror of the hidden members of {@code android.media.MediaRouter}. */
public final class MediaRouter {
    public static Class<?> Class = MirrorClass.load(MediaRouter.class, "android.media.MediaRouter");
    public static MirrorStaticField<Object> sStatic;

    /** Mirror of the hidden members of {@code android.media.MediaRouter.Static}. */
    public static final class StaticLollipop {
        public static Class<?> Class = MirrorClass.load(StaticLollipop.class, "android.media.MediaRouter$Static");
        public static MirrorField<IInterface> mMediaRouterService;
    }
}
