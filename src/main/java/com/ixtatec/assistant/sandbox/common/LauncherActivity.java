package com.ixtatec.assistant.sandbox.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvabex.sandbox.service.VirtualActivityManager;

/**
 * Starts a game installed in the sandbox: the host screen that asked for it opens this, which
 * hands the launch to the sandbox server and closes.
 */
public class LauncherActivity extends Activity {

    public static void launch(Activity caller, int userId, String packageName) {
        Intent intent = new Intent(caller, LauncherActivity.class);
        intent.putExtra("vuid", userId);
        intent.putExtra("package_name", packageName);
        caller.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getIntent().getStringExtra("package_name");
        if (packageName != null) {
            VirtualActivityManager.getInstance(this).launchApp(getIntent().getIntExtra("vuid", 0), packageName);
        }
        finish();
    }
}
