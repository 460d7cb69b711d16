package com.ixtatec.assistant.sdk.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * The ad-removal offers shown in dialogs, one entry per ad page id (-100 for the offer that covers
 * all mods). Saved as JSON by the commodity loader.
 */
public class DialogConfigBean {
    private List<DialogListBean> config;

    public List<DialogListBean> getConfig() {
        return config;
    }

    public void setConfig(List<DialogListBean> config) {
        this.config = config;
    }

    public static class DialogListBean {
        private int pageId;
        private String appTitle;
        private String appContent;
        private int price;
        private String title;
        private String desc;
        private String goodsId;
        private String discountPrice;

        public DialogListBean(int pageId, String appTitle, String appContent, int price, String title, String desc,
                              String goodsId, String discountPrice) {
            this.pageId = pageId;
            this.appTitle = appTitle;
            this.appContent = appContent;
            this.price = price;
            this.title = title;
            this.desc = desc;
            this.goodsId = goodsId;
            this.discountPrice = discountPrice;
        }

        public int getPageId() {
            return pageId;
        }

        /**
         * The price to show: the discount price when there is one, else the full price.
         */
        public String getShowPrice() {
            return TextUtils.isEmpty(discountPrice) ? String.valueOf(price) : discountPrice;
        }
    }
}
