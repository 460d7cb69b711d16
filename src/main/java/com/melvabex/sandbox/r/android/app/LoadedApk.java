package com.melvabex.sandbox.r.android.app;

import android.app.Application;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorMethod;

/** Mirror of the hidden members of {@code android.app.LoadedApk}. */
public final class LoadedApk {
    public static Class<?> Class = MirrorClass.load(LoadedApk.class, "android.app.LoadedApk");
    @MirrorClass.Params({"boolean", "android.app.Instrumentation"})
    public static MirrorMethod<Application> makeApplication;
}
