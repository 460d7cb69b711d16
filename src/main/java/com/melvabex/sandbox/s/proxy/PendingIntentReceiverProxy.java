package com.melvabex.sandbox.s.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtatec.assistant.SandboxIntents;
import com.melvabex.sandbox.service.VirtualActivityManager;

public class PendingIntentReceiverProxy extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent fullIntent) {
        VirtualActivityManager pm = VirtualActivityManager.getInstance(context);
        if (fullIntent == null) {
            return;
        }
        SandboxIntents.ResolvedIntent request = SandboxIntents.unwrapResolvedRequest(fullIntent, false);

        if (request != null) {
            if (request.isCallerTrusted() && !pm.isUserStarted(request.uid)) {
                return;
            }
            if (request.hasAlarmCount() && !pm.isPackageNotHidden(request.uid, request.creator)) {
                return;
            }
            if (request.intent != null
                    && "com.whatsapp.messaging.MessageService.LOGOUT_ACTION".equals(request.intent.getAction())) {
                return;
            }
            if (request.intent != null
                    && "com.whatsapp.messaging.bc.LOGOUT_ACTION".equals(request.intent.getAction())) {
                return;
            }
            pm.sendBroadcast(request.uid, request.intent);
        }
    }
}
