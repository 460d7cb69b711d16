/*
 * Offers a newer build of this app in a dialog, then installs an already downloaded package or
 * downloads it first. start stores the target version in a static field. onCreate reads it,
 * finishes early if the installed version is as new, and builds the target file path in the public
 * Downloads folder. A click on the bottom bar checks the file on disk and either installs it or
 * starts a background download. The download thread reports status codes 0 to 3 to uiHandler,
 * which redraws the progress bar and rewires the bar's click action for each state.
 */
package com.ixtatec.assistant.sdk.biz.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.utilities.ApiClient;
import com.melvabex.sdk.business.upgrade.bean.CheckVersionBean;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

public class SelfUpgradeActivity extends FragmentActivity {
    /**
     * Static so that start can hand the target version to the next instance. It must be set before
     * the activity is created, because onCreate reads it directly.
     */
    public static CheckVersionBean.DataBean.UpgradeInfoBean pendingUpgradeInfo;
    private int currentProgress;
    /**
     * Highest percentage already posted: status 1 is sent only when a new value exceeds it, and
     * status 0 resets it.
     */
    private int lastProgress;
    private long totalBytes;
    private long downloadedBytes;
    private File apkFile;
    private ProgressBar progressBar;
    private TextView progressText;
    private RelativeLayout bottomLayout;
    private AlertDialog upgradeDialog;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Created on the main thread with the no-argument constructor, so it runs on that thread's
     * looper and the download thread's messages update the views there. Codes: 0 reset, 1
     * progress, 2 finished, 3 failed.
     */
    private final Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    progressBar.setProgress(0);
                    progressText.setTextColor(getResources().getColor(R.color.c_75));
                    progressText.setText("0%");
                    // While a download runs, the bar's click action is removed so a tap cannot
                    // start a second one.
                    bottomLayout.setOnClickListener(null);
                    lastProgress = 0;
                    break;
                case 1:
                    progressBar.setProgress(currentProgress);
                    progressText.setTextColor(getResources().getColor(R.color.c_75));
                    progressText.setText(currentProgress + "%");
                    bottomLayout.setOnClickListener(null);


                    break;
                case 2:
                    progressBar.setProgress(100);
                    progressText.setTextColor(getResources().getColor(R.color.white));
                    progressText.setText("安装");
                    // After a finished download the bar becomes an install button that calls
                    // installApk directly, without isApkValid's exact version check.
                    bottomLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            installApk();
                        }
                    });

                    break;
                case 3:
                    com.ixtatec.assistant.widgets.ToastUtils.show(R.string.download_fail);
                    // Clears notification 99999 and restores the upgrade button, so the user can
                    // retry through installOrDownload.
                    notificationManager.cancel(99999);

                    progressBar.setProgress(100);
                    progressText.setTextColor(getResources().getColor(R.color.white));
                    progressText.setText(getString(R.string.common_upgrate));
                    bottomLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            installOrDownload();
                        }
                    });
                    break;

                default:
                    com.ixtatec.assistant.widgets.ToastUtils.show(R.string.download_fail);
                    break;

            }
        }
    };


    private void sendStatus(int what) {
        Message msg = new Message();
        msg.what = what;
        uiHandler.sendMessage(msg);

    }

    private void showUpgradeDialog(Context context) {

        // The layout is inflated with the application context and shown before its views are
        // looked up; the description is rendered as HTML.
        upgradeDialog = new AlertDialog.Builder(this).create();
        upgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = View.inflate(getApplicationContext(), R.layout.common_dialog_upgrade, null);
        upgradeDialog.setView(dialogView);
        upgradeDialog.show();

        TextView tvDescription = (TextView) dialogView.findViewById(R.id.tv_description);
        tvDescription.setText(Html.fromHtml(pendingUpgradeInfo.getDescription()));

        progressBar = (ProgressBar) dialogView.findViewById(R.id.pb_bottom_down);
        progressText = (TextView) dialogView.findViewById(R.id.tv_bottom_down);
        bottomLayout = (RelativeLayout) dialogView.findViewById(R.id.fl_bottom_down);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installOrDownload();
            }
        });
        LinearLayout llNoUpdate = (LinearLayout) dialogView.findViewById(R.id.ll_no_update);

        // A non-enforced upgrade shows the skip option and lets back or an outside touch cancel.
        // An enforced one hides the skip option and blocks both.
        if (!pendingUpgradeInfo.isEnforce()) {  //如果不是强升
            llNoUpdate.setVisibility(View.VISIBLE);
            llNoUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeDialog.dismiss();
                    SelfUpgradeActivity.this.finish();
                }
            });

            upgradeDialog.setCancelable(true);
            upgradeDialog.setCanceledOnTouchOutside(true);
        } else {
            llNoUpdate.setVisibility(View.GONE);
            upgradeDialog.setCancelable(false);
            upgradeDialog.setCanceledOnTouchOutside(false);

        }
        upgradeDialog.show();
        // Every dismissal, including the skip button and a cancel, finishes the activity.
        upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SelfUpgradeActivity.this.finish();
            }
        });


    }

    public static void start(Context context, CheckVersionBean.DataBean.UpgradeInfoBean upgradeInfoBean) {
        Intent intent = new Intent(context, SelfUpgradeActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Assigned before startActivity so the value is in place when onCreate runs.
        pendingUpgradeInfo = upgradeInfoBean;
        context.startActivity(intent);
    }

    /**
     * Accepts the file only when it parses as an archive with this app's package name, exactly the
     * target version code and matching signatures. A missing or unreadable file yields null info
     * or an exception, and both give false.
     */
    private boolean isApkValid(String path) {
        boolean flag = false;
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 0);
            if (packageInfo != null && TextUtils.equals(packageInfo.packageName, getPackageName()) && packageInfo.versionCode == pendingUpgradeInfo.getVerCode()
                    && hasSameSignature(path)) {
                flag = true;
            }
        } catch (Exception exception) {
        }
        return flag;
    }

    /**
     * Signatures are compared as sets, so order and duplicates don't matter; for example {A, B}
     * equals {B, A}. An empty or missing side, or any exception, gives false.
     */
    private boolean hasSameSignature(String path) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * A file that already passes the check is installed without downloading again. Otherwise the
     * click action is removed before the download starts, so a second tap does nothing.
     */
    private void installOrDownload() {

        if (isApkValid(apkFile.getAbsolutePath())) {
            installApk();
        } else {
            bottomLayout.setOnClickListener(null);
            startDownload();
        }

    }

    /**
     * On failure it toasts, clears notification 99999 and turns the bar back into the upgrade
     * button, the same as status 3.
     */
    private void installApk() {
        if (buildInstallIntent() != null) {
            com.ixtatec.assistant.widgets.ToastUtils.show(R.string.common_upgrate_success);
            startActivity(buildInstallIntent());
        } else {
            com.ixtatec.assistant.widgets.ToastUtils.show("下载出错，请重新下载");
            notificationManager.cancel(99999);
            progressBar.setProgress(100);
            progressText.setTextColor(getResources().getColor(R.color.white));
            progressText.setText(getString(R.string.common_upgrate));
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    installOrDownload();
                }
            });
        }

    }

    /**
     * Returns null unless the file parses, has this package name, a version code above 138 and the
     * same signatures. Unlike isApkValid it does not require the exact target version. The intent
     * views the file URI with the package-archive MIME type.
     */
    private Intent buildInstallIntent() {

        Intent intent = null;
        PackageManager pm = getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
        if (info != null) {
            if (TextUtils.equals(info.packageName, getPackageName()) && info.versionCode > 138
                    && hasSameSignature(apkFile.getAbsolutePath())) {

                intent = new Intent();
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setAction(Intent.ACTION_VIEW);
            }
        }
        return intent;
    }

    private void startDownload() {
        // Runs on a new thread to keep the transfer off the UI thread; any exception from
        // downloadApk becomes status 3.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadApk();
                } catch (Exception e) {
                    sendStatus(3);

                }

            }
        }).start();
    }


    public void downloadApk() throws IOException {
        sendStatus(0);
        ApiClient.downloadFile(pendingUpgradeInfo.getDownloadUrl(), apkFile, new ApiClient.DownloadListener() {
            @Override
            public void onFinished() {

                sendStatus(2);
            }

            @Override
            public void onProgress(long total, long current) {
                totalBytes = total;
                downloadedBytes = current;
                // Integer percentage: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25. The
                // multiply is done in long before the division.
                currentProgress = (int) (downloadedBytes * 100 / totalBytes);
                // Posting only when the percentage rises limits the handler to one message per
                // whole percent gained.
                if (currentProgress > lastProgress) {
                    lastProgress = currentProgress;
                    sendStatus(1);
                }
            }

            @Override
            public void onFailed() {
                sendStatus(3);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the target is no newer than the installed version code, the activity ends before
            // any UI appears; a failed lookup ends it too.
            if (packageInfo.versionCode >= pendingUpgradeInfo.getVerCode()) {
                finish();
                return;
            }
        } catch (Exception exception) {
            finish();
            return;
        }


        // The name joins the app name, the target version name and ".apk", so each version gets
        // its own file and an earlier finished download can be reused.
        apkFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), getString(R.string.app_name) + pendingUpgradeInfo.getVerName() + ".apk");
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle("正在下载" + getString(R.string.app_name) + "升级包")
                .setContentText("请稍候").setSmallIcon(R.mipmap.ic_launcher);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        showUpgradeDialog(this);


    }

    /**
     * Only defers to the superclass; nothing here stops a running download when the activity
     * pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

}
