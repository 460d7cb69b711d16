package com.melvabex.sandbox.r.android.widget;

import android.app.PendingIntent;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

import java.util.List;

/** Mirror of the hidden members of {@code android.widget.RemoteViews}. */
public final class RemoteViews {
    public static Class<?> Class = MirrorClass.load(RemoteViews.class, "android.widget.RemoteViews");
    public static MirrorField<List<Object>> mActions;

    /**
     * Mirror of the hidden members of {@code android.widget.RemoteViews.SetOnClickPendingIntent}.
     */
    public static final class SetOnClickPendingIntentJellyBean17 {
        public static Class<?> Class = MirrorClass.load(SetOnClickPendingIntentJellyBean17.class, "android.widget.RemoteViews$SetOnClickPendingIntent");
        public static MirrorField<PendingIntent> pendingIntent;
    }

    /** Mirror of the hidden members of {@code android.widget.RemoteViews.Action}. */
    public static final class ActionJellyBean17 {
        public static Class<?> Class = MirrorClass.load(ActionJellyBean17.class, "android.widget.RemoteViews$Action");
        public static MirrorField<Integer> viewId;
    }

    /**
     * Mirror of the hidden members of {@code android.widget.RemoteViews.SetOnClickPendingIntent}.
     */
    public static final class SetOnClickPendingIntent {
        public static Class<?> Class = MirrorClass.load(SetOnClickPendingIntent.class, "android.widget.RemoteViews$SetOnClickPendingIntent");
        public static MirrorField<Integer> viewId;
        public static MirrorField<PendingIntent> pendingIntent;
    }
}
