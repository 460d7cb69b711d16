package com.ixtatec.assistant.sdk.biz.mining.bean;

/**
 * The mining state, or the answer to a mining claim: whether coins can be taken now, the countdown
 * to the next claim and the texts of the reward dialog.
 */
public class MiningInfoBean {
    private int rc;
    private String msg;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean isSuccess;
        private boolean isCountDown;
        private long countDown;
        private String title;
        private String desc;
        private int coins;

        public boolean isIsSuccess() {
            return isSuccess;
        }

        public boolean isCountDown() {
            return isCountDown;
        }

        /**
         * Milliseconds to the next claim.
         */
        public long getCountDown() {
            return countDown;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public int getCoins() {
            return coins;
        }
    }
}
