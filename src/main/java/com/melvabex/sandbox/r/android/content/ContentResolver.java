package com.melvabex.sandbox.r.android.content;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticField;

/** Mirror of the hidden members of {@code android.content.ContentResolver}. */
public final class ContentResolver {
    public static Class<?> Class = MirrorClass.load(ContentResolver.class, "android.content.ContentResolver");
    public static MirrorStaticField<IInterface> sContentService;
}
