package com.ixtatec.assistant.upgrade.activity;

import android.content.DialogInterface;

/**
 * Finishes the screen when the dialog closes.
 */
final class SelfUpgradeActivity$4 implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
        SelfUpgradeActivity.instance.finish();
    }
}
