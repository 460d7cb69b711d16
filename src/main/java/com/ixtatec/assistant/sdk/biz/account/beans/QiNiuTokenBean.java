package com.ixtatec.assistant.sdk.biz.account.beans;

/**
 * Answer of /boxv2/common/qiniu/get_upload_token: an upload token and the address the uploaded
 * files are served under.
 */
public class QiNiuTokenBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;
        private String hostUrl;

        public String getToken() {
            return token;
        }

        public String getHostUrl() {
            return hostUrl;
        }
    }
}
