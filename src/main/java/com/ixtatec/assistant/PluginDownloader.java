package com.ixtatec.assistant;

import android.content.Context;
import android.text.TextUtils;

import com.download.DownloadManager;
import com.download.task.DownloadTaskInfo;
import com.ixtatec.assistant.sdk.biz.basemainstart.plugin.inner.InnerPluginPaths;
import com.ixtatec.assistant.sdk.biz.basemainstart.plugin.inner.PluginType;
import com.ixtatec.assistant.sdk.biz.basemainstart.plugin.inner.PluginUpgradeInfo;

import java.io.File;

/**
 * Queues downloads for built-in plugins whose installed version is older than the server's.
 */
public class PluginDownloader {
    public static void enqueueDownload(Context context,
                                       PluginUpgradeInfo.PluginInfo sourceInfo,
                                       PluginType targetType,
                                       File targetFile) {

        try {
            if (sourceInfo != null) {
                // Nothing is queued unless the server entry's package name equals the target
                // type's.
                if (TextUtils.equals(targetType.getPkgName(), sourceInfo.getPkgName())) {
                    // 如果当前版本比服务器上的版本还要旧，则更新
                    if (InnerPluginPaths.isVersionBelow(context, targetType, sourceInfo.getVerCode())) {
                        // The package name is the download id, so any earlier task for it is
                        // removed first, leaving one task per plugin.
                        DownloadManager.getInstance().removeTask(sourceInfo.getPkgName());
                        DownloadTaskInfo info = new DownloadTaskInfo();
                        info.setDownloadId(sourceInfo.getPkgName());
                        info.setUrl(sourceInfo.getDownloadUrl());
                        info.setNotifition(false);
                        info.setTitle(sourceInfo.getPkgName());
                        info.setFilePath(targetFile.getAbsolutePath());
                        info.setType(101);

                        DownloadManager.getInstance().addTask(info);
                    }
                }
            }
        } catch (Exception e) {
            // Failures, including a null targetType or targetFile, are logged and nothing is
            // queued.
            e.printStackTrace();
        }
    }

    public static void enqueueUpgrades(Context context,
                                       PluginUpgradeInfo upgradeInfo) {
        // A null upgradeInfo queues nothing. Each later call handles its own failures, so one
        // failing does not stop the others.
        if (upgradeInfo == null) {
            return;
        }

        enqueueDownload(context, upgradeInfo.getPluginCenter(), PluginType.center,
                InnerPluginPaths.getPluginFile(PluginType.center));
        enqueueDownload(context, upgradeInfo.getMemearchPlugin(), PluginType.memearch,
                InnerPluginPaths.getPluginFile(PluginType.memearch));
        enqueueDownload(context, upgradeInfo.getLvlPlugin(), PluginType.lvl,
                InnerPluginPaths.getPluginFile(PluginType.lvl));
    }
}
