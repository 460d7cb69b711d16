package com.melvabex.sandbox.service;

import android.content.BroadcastReceiver;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The pending result of a broadcast the host received for a sandboxed receiver. It travels to the
 * stub process and back by its token; the result itself stays with the host.
 */
public class PendingResultInfo implements Parcelable {
    public IBinder mToken;
    private transient BroadcastReceiver.PendingResult pendingResult;

    public PendingResultInfo(BroadcastReceiver.PendingResult pendingResult) {
        this.pendingResult = pendingResult;
        this.mToken = new android.os.Binder();
    }

    protected PendingResultInfo(Parcel in) {
        mToken = in.readStrongBinder();
    }

    public BroadcastReceiver.PendingResult getPendingResult() {
        return pendingResult;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(mToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PendingResultInfo> CREATOR = new Creator<PendingResultInfo>() {
        @Override
        public PendingResultInfo createFromParcel(Parcel in) {
            return new PendingResultInfo(in);
        }

        @Override
        public PendingResultInfo[] newArray(int size) {
            return new PendingResultInfo[size];
        }
    };
}
