package com.ixtatec.assistant.sdk.biz.Information.bean;

import java.util.List;

/**
 * One page of the news list: the answer's rc, msg and data.contentInfos.
 */
public class Content {
    private int rc;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ContentInfo> contentInfos;

        public List<ContentInfo> getContentInfos() {
            return contentInfos;
        }
    }

    /**
     * One news item: its id, title, detail page, icon, update time and view count, all as text.
     */
    public static class ContentInfo {
        private String contentId;
        private String contentTitle;
        private String contentDetailUrl;
        private String contentIcon;
        private String updateTime;
        private String viewCount;

        public String getContentId() {
            return contentId;
        }

        public String getContentTitle() {
            return contentTitle;
        }

        public String getContentDetailUrl() {
            return contentDetailUrl;
        }

        public String getContentIcon() {
            return contentIcon;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getViewCount() {
            return viewCount;
        }
    }
}
