package com.melvabex.sandbox.r.android.ddm;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorClass.Params;
import com.melvabex.sandbox.r.MirrorStaticMethod;

/** Mirror of the hidden members of {@code android.ddm.DdmHandleAppName}. */
public final class DdmHandleAppName {
    public static Class<?> Class = MirrorClass.load(DdmHandleAppName.class, "android.ddm.DdmHandleAppName");
    @Params({"java.lang.String"})
    public static MirrorStaticMethod<Void> setAppName;
}
