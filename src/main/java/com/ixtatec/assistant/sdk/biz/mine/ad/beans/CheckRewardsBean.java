package com.ixtatec.assistant.sdk.biz.mine.ad.beans;

/**
 * Whether the user has finished tasks whose rewards wait to be taken.
 */
public class CheckRewardsBean {
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean isReceive;

        public boolean isIsReceive() {
            return isReceive;
        }
    }
}
