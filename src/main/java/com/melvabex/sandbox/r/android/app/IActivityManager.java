package com.melvabex.sandbox.r.android.app;

import android.content.pm.ProviderInfo;
import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/**
 * Mirror of the hidden interface {@code android.app.IActivityManager}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IActivityManager {
    public static Class<?> Class = MirrorClass.load(IActivityManager.class, "android.app.IActivityManager");

    /**
     * Mirror of the hidden members of {@code android.app.IActivityManager.ContentProviderHolder}.
     */
    public static final class ContentProviderHolder {
        public static Class<?> Class = MirrorClass.load(ContentProviderHolder.class, "android.app.IActivityManager$ContentProviderHolder");
        public static MirrorField<IInterface> provider;
        public static MirrorField<ProviderInfo> info;
    }
}
