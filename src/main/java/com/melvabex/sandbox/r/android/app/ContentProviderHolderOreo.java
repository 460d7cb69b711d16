package com.melvabex.sandbox.r.android.app;

import android.content.pm.ProviderInfo;
import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.app.ContentProviderHolder}. */
public final class ContentProviderHolderOreo {
    public static Class<?> Class = MirrorClass.load(ContentProviderHolderOreo.class, "android.app.ContentProviderHolder");
    public static MirrorField<IInterface> provider;
    public static MirrorField<ProviderInfo> info;
}
