package com.melvabex.sandbox.mirror.android.app;

import android.content.Intent;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorMethod;

/** Mirror of the hidden members of {@code android.app.PendingIntent}. */
public final class PendingIntentJBMR2 {
    public static Class<?> Class = MirrorClass.load(PendingIntentJBMR2.class, "android.app.PendingIntent");
    public static MirrorMethod<Intent> getIntent;
}
