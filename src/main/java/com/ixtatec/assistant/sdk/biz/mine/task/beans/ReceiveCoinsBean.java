package com.ixtatec.assistant.sdk.biz.mine.task.beans;

/**
 * The answer to a trial game's coin claim.
 */
public class ReceiveCoinsBean {
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int coins;
        private int userCoins;
        private ShowMsgBean showMsg;
    }
}
