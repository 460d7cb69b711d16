package com.melvabex.sandbox.service;

import android.app.Notification;
import android.content.ComponentName;
import android.os.IBinder;

/**
 * A notification a sandboxed app posted: its own key (user, package, id, tag), the id it was
 * posted under on the host, and the notification itself.
 */
public class AltNotificationRecord {
    public int userId;
    public String packageName;
    public int id;
    public String tag;
    public int realId;
    public Notification notification;
    public ComponentName componentName;
    public IBinder client;
}
