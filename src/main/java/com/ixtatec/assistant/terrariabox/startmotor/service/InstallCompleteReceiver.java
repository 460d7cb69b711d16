/*
 * Turns the APP_INSTALL_COMPLETE_ACTION broadcast into an installFinish report by finding the
 * DownloadGGService.pendingAds entry whose package matches the broadcast's packageName extra.
 */
package com.ixtatec.assistant.terrariabox.startmotor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixtatec.assistant.ad.event.InstallInfo;

import java.util.Map;

final class InstallCompleteReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("packageName");

        // Returns after the first match, so one broadcast reports at most one entry.
        // reportInstallFinish does not change the map during this loop.
        for (Map.Entry<String, InstallInfo> entry : DownloadGGService.pendingAds.entrySet()) {
            if (TextUtils.equals(packageName, entry.getValue().getPackageName())) {
                DownloadGGService.reportInstallFinish(entry.getKey());
                return;
            }
        }
    }
}
