/*
 * Runs a two-step install dialog for a compressed game package and queues the chosen parts with
 * InstallService. onCreate reads the icon path, label, version, size, game id and package path
 * from intent extras. It then builds a dialog showing them along with the free external storage,
 * and routes every button to onClick. The first step shows details; the next button swaps to a
 * selector with OBB and APK check boxes, and the final button queues the package and cancels the
 * dialog. Cancel and dismiss both call finish, so closing the dialog either way ends the activity.
 */
package com.ixtatec.assistant.utilities.install.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.ToastUtils;
import com.ixtatec.assistant.utilities.install.InstallService;

import java.io.File;

import org.json.JSONObject;

public class InstallGZipPackageActivity extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener {
    private AlertDialog dialog;
    private String iconPath;
    private String label;
    private String versionName;
    /**
     * Size in bytes from the package_size extra, 0 when absent; shown as the storage the package
     * needs.
     */
    private long packageSize;
    private String packageName;
    private String gameId;
    private String packagePath;
    /**
     * Second step holding the OBB and APK check boxes; hidden until the next button is tapped.
     */
    private LinearLayout selectorLayout;
    private LinearLayout firstLayout;
    private CheckBox obbCheckBox;
    private CheckBox apkCheckBox;

    /**
     * Called when dialog.cancel() runs after queueing; ends the activity together with the dialog.
     */
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * Fires for the close button's dismiss and also after a cancel, since cancelling a dialog
     * dismisses it.
     */
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The close icon dismisses without queueing anything, which reaches onDismiss and
            // finishes the activity.
            case R.id.iv_cannel:
                dialog.dismiss();
                return;
            // Moves from the details step to the selector step inside the same dialog view.
            case R.id.tv_next:
                firstLayout.setVisibility(View.GONE);
                selectorLayout.setVisibility(View.VISIBLE);
                return;
            case R.id.tv_nextnext:
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("gamename", label);
                    jsonObject.put("gameid", gameId);
                    jsonObject.put("pkgname", packageName);
                    jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Queues the package path and label with both check box states; this runs even
                // when neither box is checked.
                InstallService.getInstance(InstallGZipPackageActivity.this).queueDownload(packagePath, label, obbCheckBox.isChecked(), apkCheckBox.isChecked());
                dialog.cancel();
                // The wait toast appears only when at least one part was selected; with both
                // unchecked nothing is shown.
                if (obbCheckBox.isChecked() || apkCheckBox.isChecked()) {
                    ToastUtils.showToast(R.string.please_wait);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iconPath = getIntent().getStringExtra("package_icon");
        label = getIntent().getStringExtra("package_label");
        versionName = getIntent().getStringExtra("package_version_name");
        packageSize = getIntent().getLongExtra("package_size", 0);
        packageName = getIntent().getStringExtra("package_name");
        gameId = getIntent().getStringExtra("gameId");
        packagePath = getIntent().getStringExtra("package_path");
        // Non-cancelable, so the back key cannot close it; only the buttons end the dialog.
        dialog = new AlertDialog.Builder(this).setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.game_install_dialog, null);
        // Zero spacing around the custom view so the inflated layout fills the dialog.
        dialog.setView(mView, 0, 0, 0, 0);
        // Without an icon path a placeholder drawable is shown; otherwise the file at iconPath is
        // decoded as a bitmap.
        if (TextUtils.isEmpty(iconPath)) {
            ((ImageView) mView.findViewById(com.google.android.gms.R.id.icon)).setImageResource(R.drawable.common_place_bg);
        } else {
            ((ImageView) mView.findViewById(com.google.android.gms.R.id.icon)).setImageBitmap(BitmapFactory.decodeFile(iconPath));
        }
        ((TextView) mView.findViewById(R.id.tv_title)).setText(getString(R.string.install_guidance) + label);
        ((TextView) mView.findViewById(R.id.game_name)).setText(getString(R.string.game_app_version, new Object[]{versionName}));
        ((TextView) mView.findViewById(R.id.game_detail)).setText(getString(R.string.need_storage) + Formatter.formatShortFileSize(this, packageSize));
        dialog.show();
        mView.findViewById(R.id.iv_cannel).setOnClickListener(this);
        TextView tv_sdcard = (TextView) mView.findViewById(R.id.tv_sdcard);
        // Free space is available blocks times block size on the external storage root; for
        // example 1000 blocks of 4096 bytes give 4,096,000 bytes, which formatFileSize turns into
        // a readable size.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks() * blockSize;
        String formatFileSize = Formatter.formatFileSize(this, availableBlocks);
        // The free-space line becomes visible only when the formatted size is non-empty.
        if (!TextUtils.isEmpty(formatFileSize)) {
            tv_sdcard.setVisibility(View.VISIBLE);
            tv_sdcard.setText(getString(R.string.available_storage, new Object[]{formatFileSize}));
        }
        // onClick reads these views, and it can only reach them through the next buttons wired
        // below, after these assignments.
        selectorLayout = (LinearLayout) mView.findViewById(R.id.ll_install_selector);
        firstLayout = (LinearLayout) mView.findViewById(R.id.ll_install_first);
        obbCheckBox = (CheckBox) mView.findViewById(R.id.installObb);
        apkCheckBox = (CheckBox) mView.findViewById(R.id.installApk);
        mView.findViewById(R.id.tv_next).setOnClickListener(this);
        mView.findViewById(R.id.tv_nextnext).setOnClickListener(this);
    }
}
