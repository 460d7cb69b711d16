/*
 * Reacts to package add, remove and replace broadcasts. For the one package named by
 * GameConstants.gamePackage, it re-sends the event under this app's own action strings, and on an
 * add it also calls AppInviteContent.Builder.installSandboxPackage. Separately, for any added
 * package it broadcasts APP_INSTALL_COMPLETE_ACTION with the package name. DownloadGGService's
 * InstallCompleteReceiver turns that broadcast into an installFinish event.
 */
package com.ixtatec.assistant.terrariabox.startmotor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.GameConstants;

/**
 * 应用安装广播监听
 */

public class AppInstallReceiver extends BroadcastReceiver {
    /**
     * Public so other components can register for these actions; the replace action is private to
     * this class.
     */
    public static String installSuccessAction = "install_terraia_success";
    public static String uninstallSuccessAction = "uninstall_terraia_success";
    private static String replaceSuccessAction = "replaces_terraia_success";

    @Override
    public void onReceive(Context context, final Intent intent) {
        Intent intents = new Intent();
        //获取安装包名
        String packName = intent.getData().getSchemeSpecificPart();
        //匹配包名
        if (packName.equals(GameConstants.gamePackage)) {
            // On an app update Android also delivers PACKAGE_ADDED (flagged by EXTRA_REPLACING,
            // which is not read here), so this branch runs for updates too.
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                intents.setAction(installSuccessAction);
                AppInviteContent.Builder.installSandboxPackage(GameConstants.gamePackage);
            } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                intents.setAction(uninstallSuccessAction);
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                intents.setAction(replaceSuccessAction);
            }
            context.sendBroadcast(intents);
        }
        if (intent != null) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                // Sent for every added package, not only the game, so DownloadGGService can match
                // it against its pending ads.
                Intent installCompletId = new Intent("APP_INSTALL_COMPLETE_ACTION"); //安装完成
                installCompletId.putExtra("packageName", packName);
                context.sendBroadcast(installCompletId);
            } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                //应用卸载广播
            } else if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
                //应用更新替换
            }
        }

    }

}
