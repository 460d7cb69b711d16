package com.ixtatec.assistant.sdk.biz.account.beans;

/**
 * Answer of /boxv2/user/login: rc 0 on success, with the token and the user in data.
 */
public class LoginAppBean {
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;
        private UserInfoBean userInfo;
        private ShowMsgBean showMsg;

        public String getToken() {
            return token;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        /**
         * A message the server asks the app to show.
         */
        public static class ShowMsgBean {
            private boolean isShow;
            private String msg;

            public boolean isIsShow() {
                return isShow;
            }

            public String getMsg() {
                return msg;
            }
        }
    }
}
