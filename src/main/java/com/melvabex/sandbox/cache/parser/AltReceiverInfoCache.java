package com.melvabex.sandbox.cache.parser;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A manifest receiver kept in the package cache: its process, component and filters.
 */
public class AltReceiverInfoCache implements Parcelable {
    public String processName;
    public ComponentName componentName;
    public IntentFilter[] intentFilters;

    public AltReceiverInfoCache() {
    }

    protected AltReceiverInfoCache(Parcel in) {
        processName = in.readString();
        componentName = ComponentName.readFromParcel(in);
        intentFilters = in.createTypedArray(IntentFilter.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(processName);
        ComponentName.writeToParcel(componentName, dest);
        dest.writeTypedArray(intentFilters, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AltReceiverInfoCache> CREATOR = new Creator<AltReceiverInfoCache>() {
        @Override
        public AltReceiverInfoCache createFromParcel(Parcel in) {
            return new AltReceiverInfoCache(in);
        }

        @Override
        public AltReceiverInfoCache[] newArray(int size) {
            return new AltReceiverInfoCache[size];
        }
    };
}
