/*
 * Handles both sides of moving game data between apps in the com.ixtatec.assistant package family.
 * checkRestoreSupport and exportDataToZip build Bundles with the same keys ("support", "auth",
 * "file_path") that findSupportedApps and restoreLocalData read back from other apps' providers
 * through ContentResolver.call. The order a receiver needs is a scan with findSupportedApps first;
 * the "auth" value in each answer names the provider that restoreLocalData later asks for data.
 * The transfer time saved during an export is what a later support check compares against the
 * game's exit time.
 */
package com.ixtatec.assistant.sdk.syncdata;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.ApkUtils;
import com.ixtatec.assistant.BackupUtils;
import com.ixtatec.assistant.GameConstants;
import com.ixtatec.assistant.FileUtils2;
import com.ixtatec.assistant.PackageQueryUtils;
import com.ixtatec.assistant.AppUtils;
import com.ixtatec.assistant.PackageQuery;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.melvabex.sandbox.core.PackageManagerProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataSyncHelper {

    /**
     * Backs up GameConstants.gamePackage into a zip named after the current time in the external
     * cache, such as 1234567.zip. Any exception is printed and an empty Bundle is returned.
     */
    public static Bundle exportDataToZip(Context context, Bundle info) {
        Bundle result = new Bundle();
        File zipFile = new File(context.getExternalCacheDir(), System.currentTimeMillis() + ".zip");
        // The file is only marked for deletion when the VM exits normally, so it stays available
        // to whoever receives the path.
        zipFile.deleteOnExit();
        try {
            BackupUtils.backup(context, zipFile, GameConstants.gamePackage);
            if (!zipFile.exists() || zipFile.length() <= 0 || (!zipFile.isFile()
                    && zipFile
                    .listFiles() != null)) {
                // 保存时间
                String packageName = info.getString("pkg_name");
                if (!TextUtils.isEmpty(packageName)) {
                    // The saved time is what checkRestoreSupport later compares with the last exit
                    // time for this same package.
                    AppUtils.setDataTransferTime(packageName);
                }
                // 返回路径
                result.putString("file_path", zipFile.getAbsolutePath());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Answers whether this app can hand its game data to the requester, with "support" false
     * unless every check passes. For example, with a transfer recorded at time 100 and the game
     * last exited at 200, the answer is true; after another transfer at 300 with no newer exit, it
     * turns false until the game is played and exited again.
     */
    public static Bundle checkRestoreSupport(Context context, Bundle supportInfo, String authority) {
        Bundle resultInfo = new Bundle();
        resultInfo.putBoolean("support", false);
        if (ApkUtils.isGameDownloaded(GameConstants.gamePackage)) {
            PackageQuery packageQuery = new PackageQuery(context);
            PackageInfo packageInfo = null;
            try {
                // A missing package leaves packageInfo null, so the answer stays unsupported.
                packageInfo = packageQuery.getPackageInfo(GameConstants.gamePackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (packageInfo != null) {
                String packageName = supportInfo.getString("pkg_name");
                // Bundle.getInt returns 0 for a missing key, so a request without version_code
                // only matches an installed version code of 0.
                int versionCode = supportInfo.getInt("version_code");
                long transTime = AppUtils.getDataTransferTime(packageName);
                // 判断条件：包名、版本一致，且同步时间早于退出时间
                if (TextUtils.equals(packageInfo.packageName, packageName)
                        && versionCode == packageInfo.versionCode
                        && transTime < AppUtils.getExitGameTime()) {
                    resultInfo.putBoolean("support", true);
                    // The answer carries this app's own label and, through "auth", the authority
                    // the caller must use to reach it again.
                    resultInfo.putString("restore_name", context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString());
                    resultInfo.putLong("last_exit_game_time", AppUtils.getExitGameTime());
                    resultInfo.putString("auth", authority);
                }

            }
        }

        return resultInfo;
    }

    /**
     * Returns one Bundle for each other assistant app whose sync provider answered "support" as
     * true. The list is empty when none do.
     */
    public static List<Bundle> findSupportedApps(Context context, String packageName, int versionCode) {
        List<Bundle> retList = new ArrayList<>();
        String context_package = context.getPackageName();
        context_package.substring(0, context_package.lastIndexOf("."));
        // GET_PROVIDERS is what fills packageInfo.providers. Without it every package would be
        // skipped at the null check below.
        List<PackageInfo> packages = PackageQueryUtils.getNonSystemPackages(context, PackageManager.GET_PROVIDERS);
        for (PackageInfo packageInfo : packages) {
            // Skips packages outside the com.ixtatec.assistant prefix and this app itself, so it
            // never queries its own provider.
            if (!packageInfo.packageName.startsWith("com.ixtatec.assistant") || TextUtils.equals(packageInfo.packageName, context_package)
                    || TextUtils.equals(packageInfo.packageName, context_package)) {
                continue;
            } else {
                ProviderInfo[] providerInfos = packageInfo.providers;
                if (providerInfos == null || providerInfos.length == 0) {
                    continue;
                }
                for (ProviderInfo providerInfo : providerInfos) {
                    // A provider counts as a sync endpoint when its authority ends with the simple
                    // class name OutputSyncDataProvider.
                    if (providerInfo.authority.endsWith(OutputSyncDataProvider.class.getSimpleName())) {
                        // 找到provider
                        Bundle checkRequest = new Bundle();
                        checkRequest.putString("pkg_name", packageName);
                        checkRequest.putInt("version_code", versionCode);
                        checkRequest.putString("action", "action_check");
                        try {
                            // The action name is sent as the method, as the argument and inside
                            // the extras. An app that fails or throws here is logged and skipped,
                            // so the scan goes on with the rest.
                            Bundle checkRequestResult = context.getContentResolver().call(Uri.parse("content://" + providerInfo.authority), "action_check", "action_check", checkRequest);
                            if (checkRequestResult != null && checkRequestResult.getBoolean("support", false)) {
                                // 支持迁移恢复
                                retList.add(checkRequestResult);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }

                    }
                }
            }
        }

        return retList;
    }

    /**
     * Asks the provider at the given authority for data and expects "file_path" to point to a
     * directory of zip files. Each known zip is unpacked into its target, and unknown names are
     * ignored. Any exception is printed and stops the restore where it happened.
     */
    public static void restoreLocalData(Context context, String authority) {
        try {
            Bundle getDataRequestBundle = new Bundle();
            getDataRequestBundle.putString("action", "action_get_data");
            getDataRequestBundle.putString("pkg_name", context.getPackageName());
            // 来源
            Bundle getDataResultBundle = context.getContentResolver().call(Uri.parse("content://" + authority), "action_get_data", "action_get_data", getDataRequestBundle);
            if (getDataResultBundle != null) {
                String filePath = getDataResultBundle.getString("file_path");
                if (!TextUtils.isEmpty(filePath)) {
                    // 存在
                    File tmpFile = new File(filePath);
                    if (tmpFile.exists()) {
                        // 遍历所有文件
                        File[] subFiles = tmpFile.listFiles();
                        if (subFiles != null) {
                            for (File file : subFiles) {
                                // 解压到游戏数据目录
                                switch (file.getName()) {
                                    case "data.zip":
                                        BackupUtils.unzip(AppInviteContent.Builder.getSandboxAppDir(GameConstants.gamePackage), file.getAbsolutePath());
                                        break;
                                    case "SdcardData.zip":
                                        BackupUtils.unzip(PackageManagerProxy.getExternalPackageDir(BoxApplication.getInstance().getSandboxUid(), GameConstants.gamePackage), file.getAbsolutePath());
                                        break;
                                    case "SdcardRoot.zip":
                                        BackupUtils.unzip(PackageManagerProxy.getExternalUserDirSimple(BoxApplication.getInstance().getSandboxUid()) + "Android/data/", file.getAbsolutePath());
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // 删除文件目录
                            FileUtils2.deleteRecursively(tmpFile);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
