package com.melvabex.sandbox.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Posts sandboxed apps' notifications on the host under ids of its own and keeps the records, so
 * they can be found, replaced and cancelled by the app's own keys.
 */
public class AltNotificationManager {
    private final VirtualActivityManager vam;
    private final List<AltNotificationRecord> records = new ArrayList<>();
    private final Set<String> enabledListeners = new HashSet<>();
    private int nextId = 1;

    public AltNotificationManager(VirtualActivityManager vam) {
        this.vam = vam;
    }

    private NotificationManager manager() {
        return (NotificationManager) vam.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private AltNotificationRecord find(int userId, String packageName, int id, String tag) {
        for (AltNotificationRecord r : records) {
            if (r.userId == userId && r.id == id && TextUtils.equals(r.packageName, packageName)
                    && TextUtils.equals(r.tag, tag)) {
                return r;
            }
        }
        return null;
    }

    public synchronized AltNotificationRecord getNotification(int userId, String packageName, int id, String tag) {
        return find(userId, packageName, id, tag);
    }

    /**
     * Posts or replaces the app's notification; the record keeps the host id for later cancels.
     * A null notification cancels it and drops its record.
     */
    public synchronized AltNotificationRecord enqueueNotification(int userId, String packageName, int id, String tag,
                                                                  Notification notification, ComponentName componentName,
                                                                  IBinder client) {
        AltNotificationRecord r = find(userId, packageName, id, tag);
        if (r == null) {
            r = new AltNotificationRecord();
            r.userId = userId;
            r.packageName = packageName;
            r.id = id;
            r.tag = tag;
            r.realId = nextId++;
            records.add(r);
        }
        r.notification = notification;
        r.componentName = componentName;
        r.client = client;
        if (notification != null) {
            manager().notify(r.realId, notification);
        } else {
            manager().cancel(r.realId);
            records.remove(r);
        }
        return r;
    }

    public synchronized AltNotificationRecord findNotification(int userId, String packageName, String tag) {
        for (AltNotificationRecord r : records) {
            if (r.userId == userId && TextUtils.equals(r.packageName, packageName) && TextUtils.equals(r.tag, tag)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Cancels every notification of the package; with removeRecords the records go too.
     */
    public synchronized void cancelAll(int userId, String packageName, boolean removeRecords) {
        for (Iterator<AltNotificationRecord> it = records.iterator(); it.hasNext(); ) {
            AltNotificationRecord r = it.next();
            if (r.userId == userId && TextUtils.equals(r.packageName, packageName)) {
                manager().cancel(r.realId);
                if (removeRecords) {
                    it.remove();
                }
            }
        }
    }

    public synchronized void setListenerEnabled(int userId, ComponentName component, boolean enabled) {
        String key = userId + "/" + component.flattenToString();
        if (enabled) {
            enabledListeners.add(key);
        } else {
            enabledListeners.remove(key);
        }
    }

    /**
     * Forgets the records of a stub process that went away; what it posted stays shown.
     */
    public synchronized void removeClient(IBinder client) {
        for (AltNotificationRecord r : records) {
            if (r.client == client) {
                r.client = null;
            }
        }
    }
}
