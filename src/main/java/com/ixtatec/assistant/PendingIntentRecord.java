package com.ixtatec.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A pending intent unpacked from its sandbox selector: the sender's vuid and creator package, the
 * real intent, its fill-in extras and, when known, the caller's process and activity token.
 */
public class PendingIntentRecord {
    public int vuid;
    public String creator;
    public Intent intent;
    public Bundle fillIn;
    public IInterface callerProcess;
    public IBinder callerActivity;

    public PendingIntentRecord(int vuid, String creator, Intent intent, Bundle fillIn,
                               IInterface callerProcess, IBinder callerActivity) {
        this.vuid = vuid;
        this.creator = creator;
        this.intent = intent;
        this.fillIn = fillIn;
        this.callerProcess = callerProcess;
        this.callerActivity = callerActivity;
    }
}
