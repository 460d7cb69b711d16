/*
 * Describes a request as an int type, a cache flag and a Bundle of parameters, and can be passed
 * between processes as a Parcelable. equals and hashCode use only the type and the Bundle
 * contents, so two requests that differ only in the cache flag count as equal. The Parcel
 * constructor reads the three values in the order writeToParcel writes them.
 */
package com.ixtatec.assistant.utilities.net;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Request implements Parcelable {

    private int mRequestType = -1;
    private boolean mCacheDataEnable = false;
    private Bundle mBundle = new Bundle();

    public Request(Parcel in) {
        mRequestType = in.readInt();
        // The cache flag is carried as an int, 1 for true and 0 for false; any other value reads
        // back as false.
        mCacheDataEnable = in.readInt() == 1;
        mBundle = in.readBundle();
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRequestType);
        dest.writeInt(mCacheDataEnable ? 1 : 0);
        dest.writeBundle(mBundle);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain Request.
        if (o == null || getClass() != o.getClass())
            return false;

        Request that = (Request) o;

        if (mRequestType != that.mRequestType)
            return false;

        if (mBundle != null) {
            if (!BundleEquals(mBundle, that.mBundle)) {
                return false;
            }
        } else if (that.mBundle != null) {
            return false;
        }

        return true;
    }

    /**
     * Compares key by key with equals on the values, so arrays or nested Bundles compare by
     * identity; a null value matches only a null value.
     */
    private static boolean BundleEquals(Bundle a, Bundle b) {
        // Checking sizes first lets the loop test only the keys of a: when the sizes are equal and
        // every key of a is in b, the two key sets are the same.
        if (a.size() != b.size())
            return false;
        if (a.isEmpty())
            return true;
        for (String key : a.keySet()) {
            if (!b.containsKey(key)) {
                // Key exists in A, but not B
                return false;
            }
            Object a_object = a.get(key);
            Object b_object = b.get(key);
            if (a_object == null ? b_object != null : !a_object.equals(b_object)) {
                // The object for the key differs
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the type followed by each key and its value, the same fields equals compares;
        // mCacheDataEnable is left out, as it is in equals.
        List<Object> l = new ArrayList<Object>();
        l.add(mRequestType);
        Bundle b = mBundle;
        for (String s : b.keySet()) {
            l.add(s);
            l.add(b.get(s));
        }

        return l.hashCode();
    }

}
