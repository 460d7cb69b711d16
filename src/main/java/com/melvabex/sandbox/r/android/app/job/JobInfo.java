package com.melvabex.sandbox.r.android.app.job;

import android.content.ComponentName;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.app.job.JobInfo}. */
public final class JobInfo {
    public static Class<?> Class = MirrorClass.load(JobInfo.class, "android.app.job.JobInfo");
    public static MirrorField<Integer> jobId;
    public static MirrorField<ComponentName> service;
}
