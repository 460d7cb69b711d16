package com.melvabex.sandbox.res;

import com.ixtatec.assistant.terrariabox.R;

/**
 * The host layouts NotificationRebuilder puts a sandboxed app's notification views into.
 */
public class LayoutIds {
    public static int notificationWrapper = R.layout.sandbox_notification_wrapper;
    public static int notificationCompact = R.layout.sandbox_notification_compact;
    public static int notificationCompactClickable = R.layout.sandbox_notification_compact_clickable;
    public static int notificationExpanded = R.layout.sandbox_notification_expanded;
    public static int notificationExpandedClickable = R.layout.sandbox_notification_expanded_clickable;
}
