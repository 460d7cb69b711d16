package com.melvabex.sandbox.c.client;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

/**
 * What a sandboxed process may do differently from the default: packages that run under the
 * host uid, keeping the package's own data dir, and hiding the stub service's notification.
 */
public class AltCapabilities implements Parcelable {
    public static final AltCapabilities DEFAULT = new AltCapabilities();

    public Set<String> hostUidPackages = new HashSet<>();
    public boolean originalDataDir;
    public boolean hideServiceNotification;

    public AltCapabilities() {
    }

    protected AltCapabilities(Parcel in) {
        for (String pkg : in.createStringArrayList()) {
            hostUidPackages.add(pkg);
        }
        originalDataDir = in.readInt() != 0;
        hideServiceNotification = in.readInt() != 0;
    }

    /**
     * True when the package keeps the host uid instead of the sandbox uid.
     */
    public boolean useHostUid(String packageName) {
        return hostUidPackages.contains(packageName);
    }

    public boolean keepOriginalDataDir() {
        return originalDataDir;
    }

    public boolean hidesServiceNotification() {
        return hideServiceNotification;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(new java.util.ArrayList<>(hostUidPackages));
        dest.writeInt(originalDataDir ? 1 : 0);
        dest.writeInt(hideServiceNotification ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AltCapabilities> CREATOR = new Creator<AltCapabilities>() {
        @Override
        public AltCapabilities createFromParcel(Parcel in) {
            return new AltCapabilities(in);
        }

        @Override
        public AltCapabilities[] newArray(int size) {
            return new AltCapabilities[size];
        }
    };
}
