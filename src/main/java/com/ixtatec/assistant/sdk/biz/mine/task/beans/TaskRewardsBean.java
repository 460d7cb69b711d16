package com.ixtatec.assistant.sdk.biz.mine.task.beans;

import java.io.Serializable;
import java.util.List;

/**
 * The answer to a reward claim: the rewards taken and the coins they brought. Serializable, as it is
 * handed on in a Bundle to the finish screen.
 */
public class TaskRewardsBean implements Serializable {
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<RewardsBean> rewards;
        private int coins;
        private int userCoins;
        private ShowMsgBean showMsg;

        public List<RewardsBean> getRewards() {
            return rewards;
        }

        /**
         * Coins this claim brought.
         */
        public int getCoins() {
            return coins;
        }

        /**
         * The user's coins after the claim.
         */
        public int getUserCoins() {
            return userCoins;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public static class RewardsBean implements Serializable {
            private int taskId;
            private String picUrl;
            private String desc;
            private int coins;

            public String getPicUrl() {
                return picUrl;
            }

            public String getDesc() {
                return desc;
            }
        }
    }
}
