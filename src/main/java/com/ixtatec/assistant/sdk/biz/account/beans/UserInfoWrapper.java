package com.ixtatec.assistant.sdk.biz.account.beans;

import java.io.Serializable;

/**
 * The stored login: the token the server gave and the user it belongs to.
 */
public class UserInfoWrapper implements Serializable {
    private static final long serialVersionUID = 1L;

    private String token;
    private UserInfoBean userInfoBean;

    public UserInfoWrapper(String token, UserInfoBean userInfoBean) {
        this.token = token;
        this.userInfoBean = userInfoBean;
    }

    public String getToken() {
        return token;
    }

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }
}
