package com.melvabex.sandbox.service;

import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * PendingIntents created by sandboxed apps, by sender binder: who created each and of which kind.
 */
public class PendingIntentRegistry {
    private final Map<IBinder, PendingIntentData> records = new HashMap<>();

    public synchronized void register(IBinder token, String creator, int type) {
        records.put(token, new PendingIntentData(creator, type));
    }

    public synchronized void unregister(IBinder token) {
        records.remove(token);
    }

    public synchronized PendingIntentData get(IBinder token) {
        return records.get(token);
    }
}
