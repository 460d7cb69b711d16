package com.melvabex.sandbox.r.android.app;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;
import com.melvabex.sandbox.r.MirrorMethod;
import com.melvabex.sandbox.r.MirrorStaticField;
import com.melvabex.sandbox.r.MirrorStaticMethod;

import java.util.List;

/** Mirror of the hidden members of {@code android.app.ActivityThread}. */
public final class ActivityThread {
    public static Class<?> Class = MirrorClass.load(ActivityThread.class, "android.app.ActivityThread");
    public static MirrorStaticMethod<Object> currentActivityThread;
    public static MirrorField<Instrumentation> mInstrumentation;
    public static MirrorStaticField<IInterface> sPackageManager;
    public static MirrorField<Handler> mH;
    public static MirrorField<Application> mInitialApplication;
    public static MirrorField<List<Application>> mAllApplications;
    @MirrorClass.Params({"android.content.pm.ApplicationInfo", "android.content.res.CompatibilityInfo"})
    public static MirrorMethod<Object> getPackageInfoNoCheck;

    /** Mirror of {@code ActivityThread.H}: the codes of its messages (LAUNCH_ACTIVITY before API 28, EXECUTE_TRANSACTION from 28). */
    public static final class H {
        public static Class<?> Class = MirrorClass.load(H.class, "android.app.ActivityThread$H");
        public static MirrorStaticField<Integer> LAUNCH_ACTIVITY;
        public static MirrorStaticField<Integer> EXECUTE_TRANSACTION;
    }

    /** Mirror of {@code ActivityThread.ActivityClientRecord}, the object of a LAUNCH_ACTIVITY message. */
    public static final class ActivityClientRecord {
        public static Class<?> Class = MirrorClass.load(ActivityClientRecord.class, "android.app.ActivityThread$ActivityClientRecord");
        public static MirrorField<Intent> intent;
        public static MirrorField<ActivityInfo> activityInfo;
    }
}
