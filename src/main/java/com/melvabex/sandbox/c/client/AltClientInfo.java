package com.melvabex.sandbox.c.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a stub process tells the host when it attaches: its pid and its client binder.
 */
public class AltClientInfo implements Parcelable {
    public int pid;
    public ClientInterface client;

    public AltClientInfo(int pid, ClientInterface client) {
        this.pid = pid;
        this.client = client;
    }

    protected AltClientInfo(Parcel in) {
        pid = in.readInt();
        client = ClientInterface.ClientBase.asInterface(in.readStrongBinder());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
        dest.writeStrongBinder(client != null ? client.asBinder() : null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AltClientInfo> CREATOR = new Creator<AltClientInfo>() {
        @Override
        public AltClientInfo createFromParcel(Parcel in) {
            return new AltClientInfo(in);
        }

        @Override
        public AltClientInfo[] newArray(int size) {
            return new AltClientInfo[size];
        }
    };
}
