package com.melvabex.sandbox.r.android.app;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.app.ApplicationPackageManager}. */
public final class ApplicationPackageManager {
    public static Class<?> Class = MirrorClass.load(ApplicationPackageManager.class, "android.app.ApplicationPackageManager");
    public static MirrorField<Object> mContext;
    public static MirrorField<IInterface> mPM;
}
