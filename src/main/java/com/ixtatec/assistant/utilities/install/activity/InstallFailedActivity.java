/*
 * Shows one install-failed alert, themed as a Holo light dialog over a fully transparent window,
 * and closes the activity when the user taps OK.
 */
package com.ixtatec.assistant.utilities.install.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.ixtatec.assistant.terrariabox.R;

public class InstallFailedActivity extends Activity {
    /**
     * Holds the activity itself so the click listener can finish it.
     */
    final InstallFailedActivity activity = this;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog)).setTitle(R.string.str_alert).setMessage(R.string.install_failed).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface arg0, int arg1) {
                InstallFailedActivity.this.activity.finish();
            }
        }).create().show();
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }
}
