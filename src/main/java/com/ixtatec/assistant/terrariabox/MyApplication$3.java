package com.ixtatec.assistant.terrariabox;

import android.content.Context;

import com.ixtatec.assistant.sandbox.SandboxHelper;
import com.melvabex.sandbox.job.service.SandboxInfo;
import com.melvabex.sandbox.job.service.SandboxManager;

/**
 * Background sandbox setup. It opens initDone when finished.
 */
final class MyApplication$3 implements Runnable {
    private MyApplication app;


    MyApplication$3(MyApplication app) {
        this.app = app;
    }
    
    @Override
    public void run() {
        synchronized (MyApplication.class) {
            SandboxInfo sandboxInfo = SandboxManager.getInstance((Context) app).getSandboxInfo();
            int[] userIds = sandboxInfo.getUserIds();

            // 初始化沙盒用户id
            if (userIds != null && userIds.length != 0) {
                app.sandboxUserId = userIds[0];
            } else {
                app.sandboxUserId = sandboxInfo.getUserId();
            }

            SandboxHelper.init(app.getApplicationContext());
        }

        // Opened after the lock is released, so waiters resume only after SandboxHelper init has
        // completed.
        app.initDone.open();
    }
}
