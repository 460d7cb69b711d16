package com.melvabex.sandbox.r.android.app.job;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.app.job.IJobScheduler}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IJobScheduler {
    public static Class<?> Class = MirrorClass.load(IJobScheduler.class, "android.app.job.IJobScheduler");
}
