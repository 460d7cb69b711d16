package com.melvabex.sandbox.r.android.app;

import android.app.Notification;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticMethod;

/** Holds the mirrors nested in the hidden {@code android.app.Notification}. */
public final class NotificationN {
    /** Mirror of the hidden members of {@code android.app.Notification.Builder}. */
    public static final class Builder {
        public static Class<?> Class = MirrorClass.load(Builder.class, "android.app.Notification$Builder");
        public static MirrorStaticMethod<Notification.Builder> recoverBuilder;
    }
}
