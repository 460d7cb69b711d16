package com.ixtatec.assistant.sdk.biz.mine.task.beans;

import java.util.List;

/**
 * The ads an ad plugin offers for its task page.
 */
public class RemoteGdtBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<AppAdBean> appAd;

        public List<AppAdBean> getAppAd() {
            return appAd;
        }

        public static class AppAdBean {
            private String iconUrl;
            private String title;

            public String getIconUrl() {
                return iconUrl;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
