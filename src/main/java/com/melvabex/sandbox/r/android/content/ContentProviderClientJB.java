package com.melvabex.sandbox.r.android.content;

import android.content.ContentProviderClient;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorClass.Params;
import com.melvabex.sandbox.r.MirrorConstructor;

/** Mirror of the hidden members of {@code android.content.ContentProviderClient}. */
public final class ContentProviderClientJB {
    public static Class<?> Class = MirrorClass.load(ContentProviderClientJB.class, "android.content.ContentProviderClient");
    @Params({"android.content.ContentResolver", "android.content.IContentProvider", "boolean"})
    public static MirrorConstructor<ContentProviderClient> ctor;
}
