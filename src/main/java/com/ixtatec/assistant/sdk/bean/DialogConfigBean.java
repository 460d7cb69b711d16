package com.ixtatec.assistant.sdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The stored purchase-dialog texts, one entry per ad page id (-100 for the entry that applies to
 * all mods); kept as JSON in the preferences.
 */
public class DialogConfigBean implements Serializable {
    private List<DialogListBean> config;

    public List<DialogListBean> getConfig() {
        return config;
    }

    public void setConfig(List<DialogListBean> config) {
        this.config = config;
    }

    /**
     * The dialog texts and goods of one page.
     */
    public static class DialogListBean implements Serializable {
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
    }
}
