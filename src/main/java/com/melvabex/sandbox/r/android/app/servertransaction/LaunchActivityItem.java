package com.melvabex.sandbox.r.android.app.servertransaction;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.app.servertransaction.LaunchActivityItem} (API 28 on). */
public final class LaunchActivityItem {
    public static Class<?> Class = MirrorClass.load(LaunchActivityItem.class, "android.app.servertransaction.LaunchActivityItem");
    public static MirrorField<Intent> mIntent;
    public static MirrorField<ActivityInfo> mInfo;
}
