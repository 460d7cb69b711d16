package com.ixtatec.assistant.upgrade.activity;

import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.ToastUtils;

/**
 * Runs the download off the main thread.
 */
final class SelfUpgradeActivity$5 implements Runnable {

    private SelfUpgradeActivity activity;

    SelfUpgradeActivity$5(SelfUpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            activity.download();
        } catch (Exception e) {
            // Covers synchronous failures thrown by download() itself. Asynchronous failures
            // arrive through onFailed instead.
            ToastUtils.showMessage(activity.getString(R.string.download_fail));
            activity.sendStateMessage(3);
        }
    }
}
