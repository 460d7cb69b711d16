package com.melvabex.sandbox.mirror.android.rms.resource;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

import java.util.List;

/** Mirror of the hidden members of {@code android.rms.resource.ReceiverResource}. */
public final class ReceiverResourceN {
    public static Class<?> Class = MirrorClass.load(ReceiverResourceN.class, "android.rms.resource.ReceiverResource");
    public static MirrorField<List<String>> mWhiteList;
}
