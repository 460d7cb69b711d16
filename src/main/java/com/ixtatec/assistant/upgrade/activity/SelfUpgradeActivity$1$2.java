package com.ixtatec.assistant.upgrade.activity;

import android.view.View;

/**
 * Retry handler attached after a failure.
 */
final class SelfUpgradeActivity$1$2 implements View.OnClickListener {

    private SelfUpgradeActivity$1 owner;

    SelfUpgradeActivity$1$2(SelfUpgradeActivity$1 o) {
        owner = o;
    }

    @Override
    public final void onClick(View v) {
        // A complete, verified file already on disk goes straight to install.
        if (owner.activity.isApkUpToDate(owner.activity.apkFile.getAbsolutePath())) {
            owner.activity.promptInstall();
        } else {
            // Removes the listener before starting the thread so a second tap cannot start a
            // parallel download.
            owner.activity.bottomDownLayout.setOnClickListener(null);
            new Thread(new SelfUpgradeActivity$5(owner.activity)).start();

        }
    }
}
