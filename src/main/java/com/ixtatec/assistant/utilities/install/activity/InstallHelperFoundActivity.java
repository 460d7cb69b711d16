/*
 * Offers to install a just-downloaded archive named by the extra_file intent extra. onCreate
 * records the path in GameFileManager, then closes at once unless the path names an existing
 * regular file that opens as a zip archive. For a valid archive it shows a non-cancelable prompt:
 * one button queues the file with InstallService, the other just finishes.
 */
package com.ixtatec.assistant.utilities.install.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtatec.assistant.utilities.install.GameFileManager;
import com.ixtatec.assistant.utilities.install.InstallService;

import java.io.File;
import java.util.zip.ZipFile;

public class InstallHelperFoundActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String filename = getIntent().getStringExtra("extra_file");
        // The path is stored before the empty check, so a null or empty value is recorded as well.
        GameFileManager.getInstance().setFilePath(filename);
        if (TextUtils.isEmpty(filename)) {
            finish();
            return;
        }
        File f = new File(filename);
        if (f.exists() && f.isFile()) {
            try {
                // Only prompt for files that open as a valid zip archive
                new ZipFile(f).close();
                final String str = filename;
                new AlertDialog.Builder(this).setCancelable(false).setTitle("GG大玩家温馨提醒").setMessage("我们发现您刚刚下载完成《" + f.getName() + "》,您是否需要立即安装？" + "\n" + "或者稍后使用GAZIP安装器手动安装。").setNegativeButton(17039370, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface arg0, int arg1) {
                        // Queues the archive for installation and closes this activity; the
                        // install continues in InstallService.
                        InstallService.getInstance(InstallHelperFoundActivity.this).queueFile(str);
                        InstallHelperFoundActivity.this.finish();
                    }
                }).setPositiveButton(17039360, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface arg0, int arg1) {
                        InstallHelperFoundActivity.this.finish();
                    }
                }).create().show();
            } catch (Exception e) {
                // Any failure opening the zip or building the dialog ends the activity without a
                // prompt.
                finish();
            }
        } else {
            finish();
        }
    }
}
