package com.ixtatec.assistant.sdk.biz.account.beans;

/**
 * Answer of /boxv2/user/get_user_info: the current user in data.userInfo.
 */
public class GetUserInfoBean {
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private UserInfoBean userInfo;

        public UserInfoBean getUserInfo() {
            return userInfo;
        }
    }
}
