/*
 * Hands an APK file to the system package installer and closes once the installer returns.
 * onCreate reads the file path and package name from the launching intent. If the file is missing
 * it shows a toast and finishes; otherwise it starts a VIEW intent for the archive with request
 * code 2457. onActivityResult matches that same code, and isPackageInstalled checks the stored
 * package name against the package manager.
 */
package com.ixtatec.assistant.utilities.install.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.ToastUtils;

import java.io.File;

public class DummyInstallActivity extends Activity {
    private String filePath;
    private String packageName;

    /**
     * Reports whether packageName resolves through the package manager; any exception from the
     * lookup yields false.
     */
    private boolean isPackageInstalled() {
        boolean z = false;
        try {
            getPackageManager().getPackageInfo(this.packageName, 0);
            z = true;
        } catch (Exception e) {
        }
        return z;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the install request started in onCreate is handled; other request
        // codes leave the activity open.
        if (requestCode == 2457) {
            switch (resultCode) {
                case 1:
                    if (data != null && data.hasExtra("android.intent.extra.INSTALL_RESULT")) {
                        Integer.valueOf(data.getIntExtra("android.intent.extra.INSTALL_RESULT", 0));
                    }
                    break;
                case 0:
                    if (!isPackageInstalled() && !TextUtils.isEmpty(getIntent().getStringExtra("gameId"))) {
                    }
                    break;
                default:
                    break;
            }
            // Reached for every result code, including ones the switch ignores, so the activity
            // closes whenever the installer returns.
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.filePath = getIntent().getStringExtra("filePath");
        this.packageName = getIntent().getStringExtra("pkgName");
        // file stays null when no path was passed; the isEmpty check below short-circuits before
        // file.exists() could run on it.
        File file = this.filePath == null ? null : new File(this.filePath);
        if (TextUtils.isEmpty(this.filePath) || !file.exists()) {
            ToastUtils.showToast(R.string.file_not_exist);
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // Uri.fromFile gives a file: URI, and the package-archive MIME type lets the system
        // installer take the VIEW action.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivityForResult(intent, 2457);
    }
}
