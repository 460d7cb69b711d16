package com.ixtatec.assistant.sdk.biz.mine.ad;

import android.os.Bundle;

import com.ixtatec.assistant.sdk.biz.common.CommonService;
import com.ixtatec.assistant.sdk.biz.mine.task.service.PluginAdService;

/**
 * Stops following the install of an ad app whose task was given up.
 */
public class CancelAdTask {

    /**
     * data is a Bundle whose pkgName is the ad app's package.
     */
    public void execute(Object data) {
        String pkgName = ((Bundle) data).getString("pkgName");
        CommonService.adTasks.remove(pkgName);
        PluginAdService.trackedPkgs.remove(pkgName);
        PluginAdService.confirmedPkgs.remove(pkgName);
    }
}
