package com.melvabex.sandbox.r.android.net;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorClass.Params;
import com.melvabex.sandbox.r.MirrorStaticMethod;

/** Mirror of the hidden members of {@code android.net.Proxy}. */
public final class ProxyJB {
    public static Class<?> Class = MirrorClass.load(ProxyJB.class, "android.net.Proxy");
    @Params({"java.lang.String", "java.lang.String", "java.lang.String"})
    public static MirrorStaticMethod<Void> setHttpProxySystemProperty;
}
