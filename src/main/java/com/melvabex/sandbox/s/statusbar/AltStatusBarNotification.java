/*
 * Holds one posted notification along with the package, uid, tag and id it was posted under, plus
 * a context whose package manager is replaced. The constructor derives a pipe-separated lookup key
 * from id, package, uid and tag. compareTo delegates to compareByWhen, so sorting these objects
 * orders them by the notification's when timestamp, latest first.
 */
package com.melvabex.sandbox.s.statusbar;

import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import com.ixtatec.assistant.PackageQuery;
import com.melvabex.sandbox.service.AltNotificationManager;

public class AltStatusBarNotification implements Comparable {
    private String packageName;
    private int uid;
    private String tag;
    private int notificationId;
    private Notification notification;
    private Context context;
    private String notificationKey;
    private AltNotificationManager service;

    public AltStatusBarNotification(AltNotificationManager service, Context context, int id, String packageName, int uid, String tag, Notification notification)
            throws PackageManager.NameNotFoundException {
        this.service = service;
        this.notificationId = id;
        this.packageName = packageName;
        this.uid = uid;
        this.tag = tag;
        this.notification = notification;
        // The wrapper is keyed by the notification id, not the uid; that id is what its
        // PackageQuery is built from.
        this.context = new SandboxContextWrapper(context, id);

        // Example: id 7, package "p", uid 10001 and a null tag give "7|p|10001|null", because %s
        // formats null as the text "null".
        this.notificationKey = String.format("%d|%s|%d|%s", this.notificationId, this.packageName, this.uid, this.tag);
    }

    public int getNotificationId() {
        return notificationId;
    }

    /**
     * Returns -1 when this notification is newer, which sorts descending: self.when 200 against
     * other.when 100 gives -1, so self comes first; equal times give 0.
     */
    public int compareByWhen(AltStatusBarNotification notification) {
        Notification otherNotification = notification.getNotification();
        Notification selfNotification = getNotification();

        if (otherNotification.when < selfNotification.when) {
            return -1;
        } else {
            return otherNotification.when == selfNotification.when ? 0 : 1;
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUid() {
        return uid;
    }

    @Override
    public int compareTo(Object object) {
        // Raw Comparable, so passing any other type fails with a ClassCastException at the cast.
        return compareByWhen((AltStatusBarNotification) object);
    }

    public String getTag() {
        return tag;
    }

    public Notification getNotification() {
        return notification;
    }

    public String getNotificationKey() {
        return notificationKey;
    }

    /**
     * Every getPackageManager call on this context returns the single PackageQuery made at
     * construction; all other calls go to the wrapped context.
     */
    public static final class SandboxContextWrapper
            extends ContextWrapper {
        private PackageQuery query;

        public SandboxContextWrapper(Context context, int key) {
            super(context);
            query = new PackageQuery(context, key);
        }

        @Override
        public final PackageManager getPackageManager() {
            return query;
        }
    }
}
