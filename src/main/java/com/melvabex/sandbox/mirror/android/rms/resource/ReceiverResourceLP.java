package com.melvabex.sandbox.mirror.android.rms.resource;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.rms.resource.ReceiverResource}. */
public final class ReceiverResourceLP {
    public static Class<?> Class = MirrorClass.load(ReceiverResourceLP.class, "android.rms.resource.ReceiverResource");
    public static MirrorField<Object> mResourceConfig;
}
