/*
 * Warns that storage is too small for an install, using the extra_needed and extra_free byte
 * counts from the intent. A missing extra defaults to -1, and a negative value closes the activity
 * with no dialog. When the toExtSd preference is "1" the message says the external card was
 * selected. Otherwise it shows the needed and free sizes in readable form. The single button, or
 * any exception while building the dialog, finishes the activity.
 */
package com.ixtatec.assistant.utilities.install.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Formatter;

import com.ixtatec.assistant.terrariabox.R;

public class InstallHelperWarningActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long appSize = getIntent().getLongExtra("extra_needed", -1);
        long storageSize = getIntent().getLongExtra("extra_free", -1);
        if (appSize < 0 || storageSize < 0) {
            finish();
            return;
        }
        try {
            String toExtSd = PreferenceManager.getDefaultSharedPreferences(this).getString("toExtSd", "0");
            new AlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.space_not_enough_warning_title)).setMessage(toExtSd.equals("1") ? getString(R.string.selected_external_sdcard_hint) : String.format(getString(R.string.space_not_enough_warning), new Object[]{Formatter.formatFileSize(this, appSize), Formatter.formatFileSize(this, storageSize)})).setNegativeButton(17039370, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface arg0, int arg1) {
                    InstallHelperWarningActivity.this.finish();
                }
            }).create().show();
        } catch (Exception e) {
            finish();
        }
    }
}
