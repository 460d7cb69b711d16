package com.ixtatec.assistant.sdk.biz.account;

import android.text.TextUtils;

import com.ixtatec.assistant.AppConfig;

/**
 * The user's sign-in state as the requests see it.
 */
public class AccountManager2 {
    private static final AccountManager2 INSTANCE = new AccountManager2();

    public static AccountManager2 getInstance() {
        return INSTANCE;
    }

    /**
     * True while a user's token is set, the token every request carries.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(AppConfig.token);
    }
}
