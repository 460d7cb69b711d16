package com.ixtatec.assistant.sdk.biz.other.incentive.bean;

import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveBean.DataBean.IncentiveTaskListBean.GameTasksBean;

/**
 * The task of installing a partner game.
 */
public class IncentiveInstallTask extends IncentiveTask {

    public IncentiveInstallTask(GameTasksBean bean) {
        super(bean);
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Takes over the status and done time saved for this task.
     */
    public void setLocalTask(IncentiveInstallTask local) {
        super.setLocalTask(local);
    }
}
