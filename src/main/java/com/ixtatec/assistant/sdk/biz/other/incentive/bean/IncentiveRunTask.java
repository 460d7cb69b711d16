package com.ixtatec.assistant.sdk.biz.other.incentive.bean;

import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveBean.DataBean.IncentiveTaskListBean.GameTasksBean;

/**
 * The task of playing a partner game for a while.
 */
public class IncentiveRunTask extends IncentiveTask {

    public IncentiveRunTask(GameTasksBean bean) {
        super(bean);
    }

    /**
     * Takes over the status and done time saved for this task.
     */
    public void setLocalTask(IncentiveRunTask local) {
        super.setLocalTask(local);
    }
}
