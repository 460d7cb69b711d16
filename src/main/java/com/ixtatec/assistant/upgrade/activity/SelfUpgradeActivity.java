/*
 * Shows an upgrade dialog when the server's version code is newer than the installed one, then
 * downloads, checks and offers to install the new APK. start2 puts the UpgradeInfo in a static
 * field before launching, because onCreate reads it from there. DownloadTask runs the download on
 * a worker thread. The ApiClient listener turns progress, completion and failure into state codes
 * 0–3, and DownloadStateHandler applies them to the dialog button and notification on the
 * handler's looper thread. The bottom button's click listener changes with state: open the store,
 * none while downloading, install, or retry.
 */
package com.ixtatec.assistant.upgrade.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.upgrade.entity.UpgradeInfo;
import com.ixtatec.assistant.utilities.ApiClient;
import com.ixtatec.assistant.utilities.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class SelfUpgradeActivity extends FragmentActivity {
    AlertDialog upgradeDialog;
    TextView bottomDownText;
    RelativeLayout bottomDownLayout;
    private long totalBytes;
    private long downloadedBytes;
    /**
     * Most recently created instance; NoUpdateClick and FinishOnDismiss finish the activity
     * through this static rather than a held reference.
     */
    public static SelfUpgradeActivity instance;
    /**
     * progress is the latest whole percentage; maxProgress is the highest one already posted, so
     * repeated values do not flood the handler.
     */
    int progress;
    int maxProgress;

    File apkFile;

    /**
     * Written by start2 and read by onCreate and OpenStoreClick at click time; being static, it is
     * shared by every instance.
     */
    public static UpgradeInfo upgradeInfo;

    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    /**
     * Must be given the info before the activity starts, since onCreate dereferences the static
     * field.
     */
    public static void start2(Context context, UpgradeInfo info) {
        upgradeInfo = info;
        context.startActivity(new Intent(context, SelfUpgradeActivity.class));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Any failure here, including a null upgradeInfo or data, reaches the catch and finishes
        // without showing the dialog.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            int curCode = info.versionCode;
            // Nothing to do when the installed build is equal or newer, e.g. installed 12 against
            // latest 12 finishes.
            if (curCode >= upgradeInfo.getData().getLatestVerCode()) {
                finish();
                return;
            }
        } catch (Exception e) {
            finish();
            return;
        }
        // Download target in the public Downloads directory, a fixed prefix plus latestVerName;
        // RetryClick checks this same path before downloading again.
        apkFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "GG大玩家v"
                + upgradeInfo.getData().getLatestVerName() + ".apk");
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle(getString(R.string.downloading_upgrade_apk))
                .setContentText(getString(R.string.please_wait)).setSmallIcon(R.mipmap.ic_launcher);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        upgradeDialog = new AlertDialog.Builder(this).create();
        upgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View upgrade_view = inflater.inflate(R.layout.common_dialog_upgrade, null);
        upgradeDialog.setView(upgrade_view);
        upgradeDialog.show();
        TextView tv_description = (TextView) upgrade_view.findViewById(R.id.tv_description);
        tv_description.setText(upgradeInfo.getData().getLatestDes());
        bottomDownText = (TextView) upgrade_view.findViewById(R.id.tv_bottom_down);
        bottomDownLayout = (RelativeLayout) upgrade_view.findViewById(R.id.fl_bottom_down);
        // Until a download state replaces it, the button opens the store URL.
        bottomDownLayout.setOnClickListener(new OpenStoreClick(this));
        LinearLayout ll_noupdate = (LinearLayout) upgrade_view.findViewById(R.id.ll_no_update);
        // The skip row is made visible and wired only when enforce differs from FORCE.
        if (upgradeInfo.getData().getEnforce() != UpgradeInfo.FORCE) {
            ll_noupdate.setVisibility(View.VISIBLE);
            ll_noupdate.setOnClickListener(new NoUpdateClick(this));
        }
        upgradeDialog.setCancelable(true);
        upgradeDialog.setCanceledOnTouchOutside(true);
        upgradeDialog.show();

        // Every dismissal, whether by the skip row, back or an outside touch, finishes the
        // activity.
        upgradeDialog.setOnDismissListener(new FinishOnDismiss());

        // 下面这句设置外部触摸事件返回
        setFinishOnTouchOutside(true);
    }

    /**
     * True only when the archive parses, has this app's package name, carries exactly the latest
     * version code and passes the signer check; any exception yields false.
     */
    boolean isApkUpToDate(String apk) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageArchiveInfo(apk, 0);
            if (info != null) {
                if (TextUtils.equals(info.packageName, getPackageName())) {
                    if (info.versionCode == upgradeInfo.getData().getLatestVerCode()) {
                        return isSignedLikeInstalledApp(apk);
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Arrays.equals compares the two signature arrays element by element and in order, so a
     * different signer fails; an unsigned archive, an unreadable one or a different package name
     * also fails.
     */
    private boolean isSignedLikeInstalledApp(String apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk, PackageManager.GET_SIGNATURES);
            if (archive == null || !TextUtils.equals(archive.packageName, getPackageName())) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows a toast and opens the system installer on apkFile.
     */
    final void promptInstall() {
        ToastUtils.showResource(R.string.app_package_download_finshed_please_install);
        startActivity(createInstallIntent());
    }

    final Intent createInstallIntent() {
        Intent intent = new Intent();
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.setAction("android.intent.action.VIEW");
        return intent;
    }

    /**
     * Created with the no-argument constructor during field initialisation, so it binds to the
     * looper of the thread constructing the activity; messages posted from the download thread are
     * handled there.
     */
    private final Handler uiHandler = new DownloadStateHandler(this);

    /**
     * States: 0 started, 1 progress, 2 finished and verified, 3 failed.
     */
    void sendStateMessage(int state) {
        Message message = new Message();
        message.what = state;
        uiHandler.sendMessage(message);
    }

    /**
     * Run by DownloadTask off the UI thread; state 0 goes first so the button loses its listener
     * and maxProgress is reset before progress arrives.
     */
    public void download() throws IOException {
        sendStateMessage(0);
        ApiClient.downloadFile(upgradeInfo.getData().getLatestUrl(), apkFile, new ApiClient.DownloadListener() {

            @Override
            public void onFailed() {
                sendStateMessage(3); // 下载失败
            }

            @Override
            public void onProgress(long total, long currentBytes) {
                totalBytes = total;
                downloadedBytes = currentBytes;
                // E.g. 2,500,000 of 10,000,000 bytes gives 25; the multiply happens in long before
                // the cast. A total of zero would throw ArithmeticException from the long
                // division.
                progress = (int) ((downloadedBytes * 100) / totalBytes);
                // Posts only when the percentage rises, e.g. 25 then 25 again sends one message.
                if (progress > maxProgress) {
                    maxProgress = progress;
                    sendStateMessage(1);
                }
            }

            @Override
            public void onFinished() {
                // Only the signer is checked here, not the version code; a failing file is deleted
                // so a later retry will not offer it for install.
                if (isSignedLikeInstalledApp(apkFile.getAbsolutePath())) {
                    sendStateMessage(2); // 下载完成
                } else {
                    apkFile.delete();
                    sendStateMessage(3); // 下载失败
                }
            }
        });
    }

    /**
     * Holds a strong reference to the activity and mutates its views and fields, so every message
     * must be handled on the thread that owns those views.
     */
    static final class DownloadStateHandler extends Handler {

        final SelfUpgradeActivity activity;

        DownloadStateHandler(SelfUpgradeActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Download started: grey percentage text, button disabled.
                case 0:
                    activity.bottomDownText.setTextColor(activity.getResources().getColor(R.color.c_75));
                    activity.bottomDownText.setText("0%");
                    activity.bottomDownLayout.setOnClickListener(null);
                    activity.maxProgress = 0;
                    break;
                // Shows the percentage last written by onProgress; the value is read when the
                // message is handled, so it may be newer than when it was sent.
                case 1:
                    activity.bottomDownText.setTextColor(activity.getResources().getColor(R.color.c_75));
                    activity.bottomDownText.setText(activity.progress + "%");
                    activity.bottomDownLayout.setOnClickListener(null);
                    break;
                // Success: the button becomes Install and a dismissible notification with an
                // install PendingIntent is posted; setProgress(0, 0, false) removes any progress
                // bar.
                case 2:
                    activity.bottomDownText.setTextColor(activity.getResources().getColor(R.color.c_fff));
                    activity.bottomDownText.setText(activity.getString(R.string.app_install));
                    activity.bottomDownLayout.setOnClickListener(new InstallClick(this));
                    activity.notificationBuilder.setContentTitle(activity
                            .getString(R.string.upgrade_success_and_click_install));
                    activity.notificationBuilder.setContentText(null);
                    activity.notificationBuilder.setProgress(0, 0, false);
                    activity.notificationBuilder.setOngoing(false);
                    final PendingIntent pendingIntent = PendingIntent
                            .getActivity(activity, 0, activity.createInstallIntent(), 0);
                    activity.notificationBuilder.setContentIntent(pendingIntent);
                    // The fixed id 99999 lets the failure case cancel this same notification.
                    activity.notificationManager.notify(99999, activity.notificationBuilder.build());
                    activity.promptInstall();
                    break;
                // Failure: the notification is cancelled and the button switches to retry.
                case 3:
                    ToastUtils.showMessage(activity.getString(R.string.download_fail));
                    activity.notificationManager.cancel(99999);
                    activity.bottomDownText.setTextColor(activity.getResources().getColor(R.color.c_fff));
                    activity.bottomDownText.setText(activity.getString(R.string.str_common_upgrate));
                    activity.bottomDownLayout.setOnClickListener(new RetryClick(this));
                    break;
                // Codes outside 0–3 show only a failure warning.
                default:
                    ToastUtils.showWarning(activity.getString(R.string.download_fail));
                    break;
            }
        }
    }

    /**
     * Reopens the installer, for when the automatic prompt in state 2 was left.
     */
    static final class InstallClick implements View.OnClickListener {

        private DownloadStateHandler owner;

        InstallClick(DownloadStateHandler o) {
            owner = o;
        }

        @Override
        public final void onClick(View v) {
            owner.activity.startActivity(owner.activity.createInstallIntent());
        }
    }

    static final class RetryClick implements View.OnClickListener {

        private DownloadStateHandler owner;

        RetryClick(DownloadStateHandler o) {
            owner = o;
        }

        @Override
        public final void onClick(View v) {
            // A verified APK of the latest version already on disk skips the download.
            if (owner.activity.isApkUpToDate(owner.activity.apkFile.getAbsolutePath())) {
                owner.activity.promptInstall();
            } else {
                // Clearing the listener first stops a second tap from starting a parallel download
                // before state 0 arrives.
                owner.activity.bottomDownLayout.setOnClickListener(null);
                new Thread(new DownloadTask(owner.activity)).start();

            }
        }
    }

    static final class OpenStoreClick implements View.OnClickListener {
        private SelfUpgradeActivity activity;

        OpenStoreClick(SelfUpgradeActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            // Uses the store URL exactly as received in the static info.
            Uri uri = Uri.parse(SelfUpgradeActivity.upgradeInfo.getData().getGpMarketUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
            activity.startActivity(intent);
        }

    }

    static final class NoUpdateClick implements View.OnClickListener {

        private SelfUpgradeActivity activity;

        NoUpdateClick(SelfUpgradeActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            // dismiss also fires FinishOnDismiss, so finish is requested from both paths.
            activity.upgradeDialog.dismiss();
            SelfUpgradeActivity.instance.finish();
        }
    }

    static final class FinishOnDismiss implements DialogInterface.OnDismissListener {
        @Override
        public final void onDismiss(DialogInterface dialog) {
            SelfUpgradeActivity.instance.finish();
        }
    }

    static final class DownloadTask implements Runnable {

        private SelfUpgradeActivity activity;

        DownloadTask(SelfUpgradeActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            try {
                activity.download();
            } catch (Exception e) {
                ToastUtils.showMessage(activity.getString(R.string.download_fail));
                activity.sendStateMessage(3);
            }
        }
    }
}
