package com.ixtatec.assistant.sdk.biz.mine.ad;

import android.os.Bundle;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.mine.task.PluginAdManager;

/**
 * Tells the ad plugin that the app its task asked for is installed: the task is done.
 */
public class PkgAdNotifyTask {

    /**
     * data is the Bundle CommonService builds: adSource, taskId, pkgName, isSpecial.
     */
    public void execute(Object data) {
        Bundle bundle = (Bundle) data;
        PluginAdManager.broadcastTaskState(BoxApplication.getInstance(), String.valueOf(bundle.getInt("taskId")), 0, null);
    }
}
