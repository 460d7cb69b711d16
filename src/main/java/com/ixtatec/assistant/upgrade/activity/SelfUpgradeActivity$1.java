package com.ixtatec.assistant.upgrade.activity;

import android.app.PendingIntent;
import android.os.Handler;
import android.os.Message;

import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.ToastUtils;

/**
 * Runs on the thread that built the activity and applies each download state to the dialog button
 * and the notification.
 */
final class SelfUpgradeActivity$1 extends Handler {

    final SelfUpgradeActivity activity;

    SelfUpgradeActivity$1(SelfUpgradeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                activity.bottomDownText.setTextColor(activity.getResources().getColor(R.color.c_75));
                activity.bottomDownText.setText("0%");
                activity.bottomDownLayout.setOnClickListener(null);
                // A new download starts counting from zero, so its first progress value is shown.
                activity.maxProgress = 0;
                break;
            case 1:
                activity.bottomDownText.setTextColor(activity.getResources().getColor(R.color.c_75));
                activity.bottomDownText.setText(activity.progress + "%");
                // Clicks stay disabled during the download.
                activity.bottomDownLayout.setOnClickListener(null);
                break;
            case 2:
                activity.bottomDownText.setTextColor(activity.getResources().getColor(R.color.c_fff));
                activity.bottomDownText.setText(activity.getString(R.string.app_install));
                // Only now does tapping the button install.
                activity.bottomDownLayout.setOnClickListener(new SelfUpgradeActivity$1$1(this));
                activity.notificationBuilder.setContentTitle(activity
                        .getString(R.string.upgrade_success_and_click_install));
                activity.notificationBuilder.setContentText(null);
                // Passing 0/0 hides any progress bar.
                activity.notificationBuilder.setProgress(0, 0, false);
                // No longer ongoing, so the user can swipe the notification away.
                activity.notificationBuilder.setOngoing(false);
                final PendingIntent pendingIntent = PendingIntent
                        .getActivity(activity, 0, activity.createInstallIntent(), 0);
                activity.notificationBuilder.setContentIntent(pendingIntent);
                // Uses the same id that the failure branch cancels.
                activity.notificationManager.notify(99999, activity.notificationBuilder.build());
                activity.promptInstall();
                break;
            case 3:
                ToastUtils.showMessage(activity.getString(R.string.download_fail));
                activity.notificationManager.cancel(99999);
                activity.bottomDownText.setTextColor(activity.getResources().getColor(R.color.c_fff));
                activity.bottomDownText.setText(activity.getString(R.string.str_common_upgrate));
                // Re-enables the button with the retry logic instead of the original listener.
                activity.bottomDownLayout.setOnClickListener(new SelfUpgradeActivity$1$2(this));
                break;
            default:
                ToastUtils.showWarning(activity.getString(R.string.download_fail));
                break;
        }
    }
}
