package com.ixtatec.assistant.sdk.biz.mine.task.beans;

/**
 * The answer to a task-done report from an ad plugin.
 */
public class NotifyResultBean {
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private ShowMsgBean showMsg;

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public static class ShowMsgBean extends com.ixtatec.assistant.sdk.biz.mine.task.beans.ShowMsgBean {
        }
    }
}
