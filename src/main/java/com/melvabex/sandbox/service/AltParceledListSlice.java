package com.melvabex.sandbox.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list handed between the sandbox's managers, as the framework's ParceledListSlice is; its
 * items travel as Parcel values.
 */
public class AltParceledListSlice<T> implements Parcelable {
    private final List<T> list;

    public AltParceledListSlice(List<T> list) {
        this.list = list != null ? list : new ArrayList<T>();
    }

    public List<T> getList() {
        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AltParceledListSlice> CREATOR = new Creator<AltParceledListSlice>() {
        @Override
        public AltParceledListSlice createFromParcel(Parcel in) {
            return new AltParceledListSlice(in.readArrayList(AltParceledListSlice.class.getClassLoader()));
        }

        @Override
        public AltParceledListSlice[] newArray(int size) {
            return new AltParceledListSlice[size];
        }
    };
}
