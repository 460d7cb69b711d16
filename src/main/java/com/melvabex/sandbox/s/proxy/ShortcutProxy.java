package com.melvabex.sandbox.s.proxy;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.ixtatec.assistant.SandboxIntents;
import com.melvabex.sandbox.job.service.SandboxManager;
import com.melvabex.sandbox.service.AltHostCallbacks;
import com.melvabex.sandbox.service.VirtualActivityManager;

public class ShortcutProxy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VirtualActivityManager mUsManager = VirtualActivityManager.getInstance(this);
        SandboxIntents.ParsedUriIntent request = SandboxIntents.parseUriRequest(getIntent());
        if (request != null) {
            ResolveInfo info = mUsManager.getPackageService().resolveActivity(request.uid, request.intent, 0);
            if (info == null || info.activityInfo == null
                    || !mUsManager.getPackageService().isInstalledForUser(request.uid, info.activityInfo.packageName)) {

                AltHostCallbacks callbacks = (AltHostCallbacks) SandboxManager.getApplication();
                Toast.makeText(getApplicationContext(), callbacks.getUid(), Toast.LENGTH_LONG).show();
            } else {
                mUsManager.startActivity(request.uid, request.intent);
            }
        }
        finish();
    }
}
