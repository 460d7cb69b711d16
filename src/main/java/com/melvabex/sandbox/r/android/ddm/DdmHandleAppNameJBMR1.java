package com.melvabex.sandbox.r.android.ddm;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorClass.Params;
import com.melvabex.sandbox.r.MirrorStaticMethod;

/** Mirror of the hidden members of {@code android.ddm.DdmHandleAppName}. */
public final class DdmHandleAppNameJBMR1 {
    public static Class<?> Class = MirrorClass.load(DdmHandleAppNameJBMR1.class, "android.ddm.DdmHandleAppName");
    @Params({"java.lang.String", "int"})
    public static MirrorStaticMethod<Void> setAppName;
}
