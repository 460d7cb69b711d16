package com.melvabex.sandbox.s.proxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

/**
 * Stands in for the system chooser inside a stub process: it lists the activities that take the
 * chooser's target intent, as the sandboxed app's package manager sees them, and starts the one
 * picked.
 */
public class ChooserActivity extends Activity {

    /**
     * True for an intent Intent.createChooser builds.
     */
    public static boolean isChooser(Intent intent) {
        return Intent.ACTION_CHOOSER.equals(intent.getAction());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent target = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> targets = target == null ? null : pm.queryIntentActivities(target, 0);
        if (targets == null || targets.isEmpty()) {
            finish();
            return;
        }
        CharSequence title = getIntent().getCharSequenceExtra(Intent.EXTRA_TITLE);
        CharSequence[] labels = new CharSequence[targets.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = targets.get(i).loadLabel(pm);
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityInfo info = targets.get(which).activityInfo;
                        Intent intent = new Intent(target).setComponent(new ComponentName(info.packageName, info.name));
                        startActivity(intent);
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
