package com.ixtatec.assistant.upgrade.activity;

import android.view.View;

/**
 * Install button shown once a verified download is complete.
 */
final class SelfUpgradeActivity$1$1 implements View.OnClickListener {

    private SelfUpgradeActivity$1 owner;

    SelfUpgradeActivity$1$1(SelfUpgradeActivity$1 o) {
        owner = o;
    }

    @Override
    public final void onClick(View v) {
        // Reopens the installer each time it is tapped.
        owner.activity.startActivity(owner.activity.createInstallIntent());
    }
}
