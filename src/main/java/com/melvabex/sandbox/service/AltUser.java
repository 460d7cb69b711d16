package com.melvabex.sandbox.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The sandbox user a stub process runs for, handed to it in its config.
 */
public class AltUser implements Parcelable {
    public int id;

    public AltUser(int id) {
        this.id = id;
    }

    protected AltUser(Parcel in) {
        id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AltUser> CREATOR = new Creator<AltUser>() {
        @Override
        public AltUser createFromParcel(Parcel in) {
            return new AltUser(in);
        }

        @Override
        public AltUser[] newArray(int size) {
            return new AltUser[size];
        }
    };
}
