package com.ixtatec.assistant.upgrade.activity;

import android.view.View;

/**
 * "No update" choice: it closes the dialog and the screen.
 */
final class SelfUpgradeActivity$3 implements View.OnClickListener {

    private SelfUpgradeActivity activity;

    SelfUpgradeActivity$3(SelfUpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.upgradeDialog.dismiss();
        SelfUpgradeActivity.instance.finish();
    }
}
