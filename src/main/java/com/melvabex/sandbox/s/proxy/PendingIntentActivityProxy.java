package com.melvabex.sandbox.s.proxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixtatec.assistant.SandboxIntents;
import com.melvabex.sandbox.service.VirtualActivityManager;

public class PendingIntentActivityProxy extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VirtualActivityManager pm = VirtualActivityManager.getInstance(this);
        SandboxIntents.ResolvedIntent request = SandboxIntents.unwrapResolvedRequest(getIntent(), true);
        if (request != null) {
            if (request.isCallerTrusted() && !pm.isUserStarted(request.uid)) {
                finish();
                return;
            }
            if (request.hasAlarmCount() && !pm.isPackageNotHidden(request.uid, request.creator)) {
                finish();
                return;
            }

            request.intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            if (request.binder != null && !isTaskRoot()) {
                SandboxIntents.unpackExtrasWithLoader(request.intent, this.getClassLoader());
                pm.startActivity(this,
                        request.uid,
                        request.client,
                        request.binder,
                        null,
                        request.intent,
                        null,
                        -1);
            } else {
                SandboxIntents.unpackExtrasWithLoader(request.intent, this.getClassLoader());
                pm.startActivity(this,
                        request.uid,
                        null,
                        null,
                        null,
                        request.intent,
                        null,
                        -1);
            }
        }
        finish();
    }
}
