package com.melvabex.sandbox.r.android.content;

import android.os.Bundle;
import android.os.IBinder;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorClass.Params;
import com.melvabex.sandbox.r.MirrorField;
import com.melvabex.sandbox.r.MirrorMethod;

/** Mirror of the hidden members of {@code android.content.Intent}. */
public final class Intent {
    public static Class<?> Class = MirrorClass.load(Intent.class, "android.content.Intent");
    @Params({"java.lang.String", "android.os.IBinder"})
    public static MirrorMethod<android.content.Intent> putExtra;
    public static MirrorMethod<IBinder> getIBinderExtra;
    public static MirrorField<Bundle> mExtras;
}
