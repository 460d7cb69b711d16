/*
 * Lets the user resolve a signature conflict by uninstalling the installed package. onCreate reads
 * the message, an optional title and an InstallConfig parcel from the intent, then shows a themed
 * dialog over a transparent window. The uninstall button opens the system delete screen for
 * installConfig.pinfo.packageName. Uninstall, cancel and a back-key cancel each finish the
 * activity.
 */
package com.ixtatec.assistant.utilities.install.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.install.entity.InstallConfig;

public class SignatureConflictAlertActivity extends Activity {
    private InstallConfig installConfig;
    private String alertMessage;
    private String alertTitle;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alertMessage = getIntent().getStringExtra("alert_message");
        alertTitle = getIntent().getStringExtra("alert_title");
        installConfig = (InstallConfig) getIntent().getParcelableExtra("package_info");
        // Final local so the anonymous listeners can start activities and finish this one.
        final SignatureConflictAlertActivity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog)).setMessage(alertMessage).setPositiveButton(R.string.uninstall, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int whichButton) {
                // A DELETE intent with a package: URI opens the system uninstall prompt; NEW_TASK
                // lets it start in its own task.
                Intent intent=new Intent("android.intent.action.DELETE", Uri.parse("package:" + SignatureConflictAlertActivity.this.installConfig.pinfo.packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
        AlertDialog create = builder.create();
        // The title is set only when non-empty, so a missing title leaves the dialog without one.
        if (!TextUtils.isEmpty(alertTitle)) {
            create.setTitle(alertTitle);
        }
        create.show();
        // Transparent window background so only the dialog shows over the previous screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }
}
