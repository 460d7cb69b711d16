/*
 * Bridges download tasks to resource records and post-download actions: records are built from
 * arguments or rebuilt from the JSON each task carries in its extra field, and a finished task is
 * dispatched by its type code to a toast, a file copy or an app install.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.text.TextUtils;

import com.download.task.DownloadTaskInfo;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.install.InstallHelper;
import com.ixtatec.assistant.widgets.ToastUtils;
import com.melvabex.sandbox.p.FileUtils;
import com.melvabex.sdk.business.downloader.domestic.ResourceDownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadTaskUtils {

    public static ResourceDownloadInfo createResourceDownloadInfo(String name ,int resourceType, String networkPath, String resourceDestFolder, String fileName, String downloadId) {
        // The constructor takes downloadId before the destination folder, an order different from
        // this method's parameters, and receives 0 as its last argument.
        return new ResourceDownloadInfo(name, resourceType, networkPath, downloadId, resourceDestFolder, fileName, 0);
    }

    public static List<ResourceDownloadInfo> parseResourceDownloadInfos(List<DownloadTaskInfo> taskInfoList) {
        List<ResourceDownloadInfo> resourceDownloadInfoList = new ArrayList<>();
        if (taskInfoList != null) {
            for (DownloadTaskInfo taskInfo : taskInfoList) {
                // Tasks with a null or empty extra are skipped; a null list yields an empty
                // result.
                if (taskInfo.getExtra() != null && taskInfo.getExtra().length() > 0) {
                    ResourceDownloadInfo resourceDownloadInfo = JsonUtils.fromJson(taskInfo.getExtra(), ResourceDownloadInfo.class);
                    // Overwrites the parsed record's download path with the task's own file path.
                    resourceDownloadInfo.setDownloadPath(taskInfo.getFilePath());
                    resourceDownloadInfoList.add(resourceDownloadInfo);
                }
            }
        }
        return resourceDownloadInfoList;
    }

    public static void handleDownloadTask(Context context, DownloadTaskInfo downloadTaskInfo) {
        // Type codes other than 104, 103 and 2 fall through with no action.
        switch (downloadTaskInfo.getType()) {
            case 104:
                ToastUtils.show(R.string.downloadManagerActivity_apply_success);
                break;
            case 103:
                ResourceDownloadInfo resourceDownloadInfo = JsonUtils.fromJson(downloadTaskInfo.getExtra(), ResourceDownloadInfo.class);
                if (resourceDownloadInfo != null) {
                    if (!TextUtils.isEmpty(resourceDownloadInfo.getResourceDestFolder())) {
                        File file = new File(downloadTaskInfo.getFilePath());
                        // The target name falls back to downloadId plus the downloaded file's
                        // name, e.g. id 42 and save.zip give 42save.zip.
                        FileUtils.copyFile(file, new File(resourceDownloadInfo.getResourceDestFolder(), TextUtils.isEmpty(resourceDownloadInfo.getFileName()) ? downloadTaskInfo.getDownloadId() + file.getName() : resourceDownloadInfo.getFileName()));
                    }
                    // Shown whenever the record parsed, even when no destination folder was set
                    // and nothing was copied.
                    ToastUtils.show(R.string.downloadManagerActivity_archive_copy);
                }
                break;
            case 2:
                ActionReporter.reportGameDownloadAction("install_start", downloadTaskInfo.getDownloadId());
                InstallHelper.install(context, downloadTaskInfo.getFilePath(), downloadTaskInfo.getDownloadId());
                break;
        }
    }

}
