package com.melvabex.sandbox.mirror.android.app;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/**
 * Mirror of the hidden members of {@code android.app.LoadedApk}. The field exists only on Huawei
 * builds, so {@code Class} is null elsewhere.
 */
public final class HWLoadedApk {
    public static Class<?> Class = MirrorClass.load(HWLoadedApk.class, "android.app.LoadedApk");
    public static MirrorField<Object> mReceiverResource;
}
