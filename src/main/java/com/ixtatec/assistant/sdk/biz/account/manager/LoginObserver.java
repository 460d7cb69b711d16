package com.ixtatec.assistant.sdk.biz.account.manager;

import com.ixtatec.assistant.sdk.biz.account.beans.UserInfoBean;

/**
 * Hears the login state change: the new user after a login, null after a logout.
 */
public interface LoginObserver {
    void onLoginChanged(UserInfoBean userInfoBean);
}
