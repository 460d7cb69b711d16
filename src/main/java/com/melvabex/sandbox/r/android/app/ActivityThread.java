package com.melvabex.sandbox.r.android.app;

import android.app.Instrumentation;
import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;
import com.melvabex.sandbox.r.MirrorStaticField;
import com.melvabex.sandbox.r.MirrorStaticMethod;

/** Mirror of the hidden members of {@code android.app.ActivityThread}. */
public final class ActivityThread {
    public static Class<?> Class = MirrorClass.load(ActivityThread.class, "android.app.ActivityThread");
    public static MirrorStaticMethod<Object> currentActivityThread;
    public static MirrorField<Instrumentation> mInstrumentation;
    public static MirrorStaticField<IInterface> sPackageManager;
}
