package com.melvabex.sandbox.r.android.os;

import android.os.IBinder;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticField;
import com.melvabex.sandbox.r.MirrorStaticMethod;

import java.util.Map;

/** Mirror of the hidden members of {@code android.os.ServiceManager}. */
public final class ServiceManager {
    public static Class<?> Class = MirrorClass.load(ServiceManager.class, "android.os.ServiceManager");
    public static MirrorStaticMethod<IBinder> checkService;
    public static MirrorStaticField<Map<String, IBinder>> sCache;
}
