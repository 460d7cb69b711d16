package com.melvabex.sandbox.r.android.app;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.app.JobSchedulerImpl}. */
public final class JobSchedulerImpl {
    public static Class<?> Class = MirrorClass.load(JobSchedulerImpl.class, "android.app.JobSchedulerImpl");
    public static MirrorField<IInterface> mBinder;
}
