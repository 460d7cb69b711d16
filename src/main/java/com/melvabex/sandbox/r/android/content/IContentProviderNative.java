package com.melvabex.sandbox.r.android.content;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticMethod;

/**
 * Mirror of the hidden members of {@code android.content.ContentProviderNative}. The
 * binder-to-interface conversion of {@code android.content.ContentProviderNative}.
 */
public final class IContentProviderNative {
    public static Class<?> Class = MirrorClass.load(IContentProviderNative.class, "android.content.ContentProviderNative");
    public static MirrorStaticMethod<IInterface> asInterface;
}
