package com.ixtatec.assistant.sdk.biz.mine.market.beans;

import com.ixtatec.assistant.sdk.biz.mine.task.beans.ShowMsgBean;

import java.util.List;

/**
 * The shop page: goods, the maker's other apps and the user's balances.
 */
public class MarketGoodsBean {
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<GoodsInfoBean> goodsInfo;
        private List<BoxInfoBean> boxInfo;
        private UserInfoBean userInfo;
        private ShowMsgBean showMsg;

        public List<GoodsInfoBean> getGoodsInfo() {
            return goodsInfo;
        }

        public List<BoxInfoBean> getBoxInfo() {
            return boxInfo;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public static class BoxInfoBean {
            private String boxPkgName;
            private String boxName;
            private String boxIconUrl;
            private String boxDownloadUrl;

            public String getBoxPkgName() {
                return boxPkgName;
            }

            public String getBoxName() {
                return boxName;
            }

            public String getBoxIconUrl() {
                return boxIconUrl;
            }

            public String getBoxDownloadUrl() {
                return boxDownloadUrl;
            }
        }

        /**
         * Balances: coins earned in the box and coins inside the game.
         */
        public static class UserInfoBean {
            private int coins;
            private int inAppCoins;

            public int getCoins() {
                return coins;
            }

            public int getInAppCoins() {
                return inAppCoins;
            }
        }
    }
}
