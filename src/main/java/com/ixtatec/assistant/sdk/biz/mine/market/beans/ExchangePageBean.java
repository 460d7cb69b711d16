package com.ixtatec.assistant.sdk.biz.mine.market.beans;

import com.ixtatec.assistant.sdk.biz.mine.task.beans.ShowMsgBean;

/**
 * The exchange page of one goods: the goods, the balances and whether the user can afford it.
 */
public class ExchangePageBean {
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
        private GoodsInfoBean goodsInfo;
        private MarketGoodsBean.DataBean.UserInfoBean userInfo;
        private boolean canExchange;
        private String exchangeTips;
        private ShowMsgBean showMsg;

        public GoodsInfoBean getGoodsInfo() {
            return goodsInfo;
        }

        public MarketGoodsBean.DataBean.UserInfoBean getUserInfo() {
            return userInfo;
        }

        public boolean isCanExchange() {
            return canExchange;
        }

        public String getExchangeTips() {
            return exchangeTips;
        }
    }
}
