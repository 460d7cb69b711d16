package com.ixtatec.assistant.sdk.biz.account.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtatec.assistant.sdk.biz.account.beans.UserInfoWrapper;

/**
 * The account's stored state: the login (token and user) in a file of its own, small values in
 * the "account" preferences.
 */
public class AccountPrefs {
    private static final String USER_INFO_FILE = "account_user_info";

    private final SharedPreferences preferences;

    private AccountPrefs(Context context) {
        preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public static AccountPrefs get(Context context) {
        return new AccountPrefs(context);
    }

    /**
     * The stored login, or null when none was saved.
     */
    public UserInfoWrapper loadUserInfo() {
        return SerializableFileStore.readSerializable(USER_INFO_FILE, UserInfoWrapper.class);
    }

    public void saveUserInfo(UserInfoWrapper userInfo) {
        SerializableFileStore.writeSerializable(USER_INFO_FILE, userInfo);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
