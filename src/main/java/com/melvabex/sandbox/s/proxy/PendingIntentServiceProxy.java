package com.melvabex.sandbox.s.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ixtatec.assistant.SandboxIntents;
import com.melvabex.sandbox.service.VirtualActivityManager;

public class PendingIntentServiceProxy extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VirtualActivityManager pm = VirtualActivityManager.getInstance(this);
        if (intent != null) {
            SandboxIntents.ResolvedIntent request = SandboxIntents.unwrapResolvedRequest(intent, false);
            if (request != null) {
                if (request.isCallerTrusted() && !pm.isUserStarted(request.uid)) {
                    stopSelf();
                    return START_NOT_STICKY;
                }
                if (request.hasAlarmCount() && !pm.isPackageNotHidden(request.uid, request.creator)) {
                    stopSelf();
                    return START_NOT_STICKY;
                }
                pm.startService(request.uid, request.intent);
            }
        }

        stopSelf();
        return START_NOT_STICKY;
    }
}
