package com.melvabex.sandbox.server.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while sandboxed apps do, so the system keeps the host process (and its server) alive.
 */
public class KeepAliveService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
