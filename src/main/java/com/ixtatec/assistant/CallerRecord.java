package com.ixtatec.assistant;

import android.os.IBinder;
import android.os.IInterface;

/**
 * The sandbox caller carried by a stub intent: its vuid, the binder interface of its client process
 * and its activity token.
 */
public class CallerRecord {
    public int vuid;
    public IInterface process;
    public IBinder activity;

    public CallerRecord(int vuid, IInterface process, IBinder activity) {
        this.vuid = vuid;
        this.process = process;
        this.activity = activity;
    }
}
