/*
 * Shows the progress of an install run by InstallService and, when asked, a final prompt to
 * install the APK. onCreate reads the APK path, install-data flag, game name and id, keeps the
 * screen on, builds a non-cancelable dialog and registers as a service listener. onProgress and
 * onFinish store values in fields and post to handler, which redraws the views on message 0 and,
 * on message 1, shows a failure tip and closes ten seconds later. onResume shows the dialog and
 * hides the service's own progress display; onPause reverses both. onInstallComplete either closes
 * at once in data mode or swaps the progress bar for finish and cancel controls.
 */
package com.ixtatec.assistant.utilities.install.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.DeviceHelper;
import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.install.InstallService;
import com.ixtatec.assistant.utilities.install.entity.InstallConfig;

public class InstallHelperPromptActivity extends Activity implements InstallService.InstallListener {
    /**
     * Static and shared by every instance: opened in onResume and closed in onPause, so code
     * waiting on it blocks until this screen is in the foreground.
     */
    public static ConditionVariable resumed = new ConditionVariable(false);
    private AlertDialog dialog;
    TextView progressText;
    String fileName = "";
    ImageView iconView;
    /**
     * Icon loaded on the first progress callback and cleared when the activity closes.
     */
    Drawable icon;
    /**
     * Latest percent from onProgress; the handler reads it together with processedSize and
     * totalSize.
     */
    int progress;
    long processedSize = 0;
    long totalSize = 0;
    TextView fileText;
    TextView globalTip;

    private ImageView cancelButton;
    private Button finishButton;
    private TextView useTip;
    private TextView titleText;
    private Boolean installData;
    private String gameName;
    private String gameId;
    private String apkPath;
    private ProgressBar progressBar;

    // Message 0 refreshes the progress views, message 1 reports a failed install
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Drops pending refreshes, since each one redraws from the latest fields and
                    // only one is needed.
                    removeMessages(0);
                    InstallHelperPromptActivity.this.iconView.setImageDrawable(icon);
                    fileText.setText(fileName);
                    // For example, 50 MB processed of 200 MB at 25 percent shows both formatted
                    // sizes followed by "(25%)".
                    progressText.setText(getString(R.string.installing_process, new Object[]{Formatter.formatFileSize(InstallHelperPromptActivity.this, processedSize), Formatter.formatFileSize(InstallHelperPromptActivity.this, totalSize)}) + "(" + progress + "%)");
                    String toExtSd = PreferenceManager.getDefaultSharedPreferences(InstallHelperPromptActivity.this).getString("toExtSd", "0");
                    // The external-card tip shows only once the percent passes 99, the toExtSd
                    // preference is "1" and the device runs KitKat or later; otherwise the refresh
                    // ends here.
                    if (progress <= 99 || !toExtSd.equals("1") || VERSION.SDK_INT < VERSION_CODES.KITKAT) {
                        return;
                    }

                    globalTip.setTextSize(20.0f);
                    globalTip.setTextColor(Color.GREEN);
                    globalTip.setText(R.string.data_package_change_to_extenal_card);
                    return;
                case 1:
                    globalTip.setTextSize(20.0f);
                    globalTip.setTextColor(Color.RED);
                    globalTip.setText(R.string.data_package_install_failed);
                    // Leaves the failure message on screen for 10000 ms before finishing.
                    postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 10000);
                    return;
                default:
                    return;
            }
        }
    };


    @Override
    public final void onInstallComplete() {
        try {
            if (installData) {
                icon = null;
                dialog.dismiss();
                finish();
            } else {
                // Visibility changes run on the UI thread through runOnUiThread, while the click
                // listeners below are attached directly.
                InstallHelperPromptActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        titleText.setText("" + gameName);
                        globalTip.setVisibility(View.GONE);
                        finishButton.setVisibility(View.VISIBLE);
                        useTip.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });

                // Starts the APK install through InstallService with the stored path and game id,
                // then closes.
                finishButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        InstallService.getInstance(InstallHelperPromptActivity.this).installPackage(apkPath, gameId);
                        icon = null;
                        dialog.dismiss();
                        finish();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        icon = null;
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onProgress(InstallConfig configer, String fileName, long progress, long total, int percent) {
        this.fileName = fileName;
        processedSize = progress;
        totalSize = total;
        this.progress = percent;
        if (icon == null) {
            if (TextUtils.isEmpty(configer.iconfile)) {
                icon = DeviceHelper.apkIcon(configer.pinfo);
            } else {
                icon = Drawable.createFromPath(AppInviteContent.Builder.extractEntryToCache(configer.srcfile, configer.iconfile));
            }
        }
        handler.sendEmptyMessage(0);
    }

    @Override
    public final void onFinish() {
        // Message 1 shows the failure tip and closes the activity after ten seconds.
        handler.sendEmptyMessage(1);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apkPath = getIntent().getStringExtra("apkPath");
        installData = getIntent().getBooleanExtra("installData", false);
        gameName = getIntent().getStringExtra("gameName");
        gameId = getIntent().getStringExtra("gameId");
        // Keeps the screen on while this window is showing during a long install.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View customView = LayoutInflater.from(this).inflate(R.layout.install_helper_prompt_dialog, null);
        dialog = new AlertDialog.Builder(this).setCancelable(false).create();
        dialog.setView(customView, 0, 0, 0, 0);


        // Registered here and removed again in onDestroy.
        InstallService.getInstance(this).addListener(this);

        fileText = (TextView) customView.findViewById(R.id.file);
        finishButton = (Button) customView.findViewById(R.id.bu_finish_install);
        useTip = (TextView) customView.findViewById(R.id.tv_install_use);
        cancelButton = (ImageView) customView.findViewById(R.id.iv_cannel);
        globalTip = (TextView) customView.findViewById(R.id.globaltip);
        progressText = (TextView) customView.findViewById(R.id.progress);
        iconView = (ImageView) customView.findViewById(com.google.android.gms.R.id.icon);
        titleText = (TextView) customView.findViewById(R.id.tv_title);
        titleText.setText(getString(R.string.data_package_installing, gameName));
        progressBar = (ProgressBar) customView.findViewById(R.id.pb_install);

        try {
            Resources r = getResources();
            r.getDrawable(R.drawable.common_ic_banner_bg);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Paints the initial state as soon as the views exist, before any progress callback.
        handler.sendEmptyMessage(0);
    }

    protected void onDestroy() {
        // Unregisters so the service stops calling into this destroyed activity.
        InstallService.getInstance(this).removeListener(this);
        super.onDestroy();
    }

    protected void onPause() {
        // Closing first makes waiters on resumed block while the screen is away; the service's
        // progress display takes over while this dialog is hidden.
        resumed.close();
        InstallService.getInstance(this).setProgressVisible(true);
        dialog.dismiss();
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // Reshown here because onPause dismissed it; the service's own progress display is hidden
        // while this dialog is visible.
        dialog.show();
        InstallService.getInstance(this).setProgressVisible(false);
        System.currentTimeMillis();
        resumed.open();
    }

    protected void onStop() {
        super.onStop();
    }
}
