package com.melvabex.sandbox.service;

import android.app.Notification;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notification a sandboxed app posted: its own key (user, package, id, tag), the id it was
 * posted under on the host, and the notification itself. It travels to the stub processes as a
 * parcel.
 */
public class AltNotificationRecord implements Parcelable {
    public int userId;
    public String packageName;
    public int id;
    public String tag;
    public int realId;
    public Notification notification;
    public ComponentName componentName;
    public IBinder client;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(packageName);
        dest.writeInt(id);
        dest.writeString(tag);
        dest.writeInt(realId);
        dest.writeParcelable(notification, flags);
        dest.writeParcelable(componentName, flags);
        dest.writeStrongBinder(client);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AltNotificationRecord> CREATOR = new Creator<AltNotificationRecord>() {
        @Override
        public AltNotificationRecord createFromParcel(Parcel in) {
            AltNotificationRecord record = new AltNotificationRecord();
            record.userId = in.readInt();
            record.packageName = in.readString();
            record.id = in.readInt();
            record.tag = in.readString();
            record.realId = in.readInt();
            record.notification = in.readParcelable(Notification.class.getClassLoader());
            record.componentName = in.readParcelable(ComponentName.class.getClassLoader());
            record.client = in.readStrongBinder();
            return record;
        }

        @Override
        public AltNotificationRecord[] newArray(int size) {
            return new AltNotificationRecord[size];
        }
    };
}
