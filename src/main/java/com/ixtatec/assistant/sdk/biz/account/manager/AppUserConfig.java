/*
 * Keeps the signed-in user's token and profile as one lazily created instance, loading it from
 * AccountPrefs on first use and copying the token into AppConfig for requests. Profile getters
 * read the in-memory UserInfoWrapper and fall back to defaults when it or its inner UserInfoBean
 * is null. Login type and product name and image are not cached; each call reads or writes
 * AccountPrefs directly. updateUserInfo replaces the wrapper, pushes the token and saves;
 * updateNickName and updateScore edit the current profile and then go through it. loginOut stores
 * a blank wrapper, resets the login type to -1 and tells weakly held observers with a null
 * profile.
 */
package com.ixtatec.assistant.sdk.biz.account.manager;

import android.text.TextUtils;

import com.ixtatec.assistant.AppConfig;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.account.beans.UserInfoBean;
import com.ixtatec.assistant.sdk.biz.account.beans.UserInfoWrapper;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录用户配置信息
 */
public class AppUserConfig implements Serializable {

    public static final boolean LOGIN_SUCCESS = true;
    public static final boolean LOGIN_OUT = false;

    /**
     * Created on the first getInstance call, which also loads the saved user.
     */
    private static AppUserConfig instance = null;
    /**
     * Holds the token and the profile; only the constructor, loginOut and updateUserInfo replace
     * it.
     */
    private UserInfoWrapper userInfoBean;
    /**
     * Weak references keep registering from holding observers in memory; cleared entries are
     * pruned during registerObserver and notifyLoginChange.
     */
    private List<WeakReference<LoginObserver>> observerList = new ArrayList<>();

    /**
     * AccountPrefs key for the login type int; unlike the product keys it is an instance field.
     */
    public final String LOGIN_TYPE = "login_type";

    public static final String PRODUCT_IMG = "productImg";
    public static final String PRODUCT_NAME = "productName";

    /**
     * Loads the saved user from AccountPrefs and hands its token to AppConfig for the requests.
     * If nothing is stored, it falls back to an empty token and a blank UserInfoBean. So
     * userInfoBean is never null right after construction, and isAppIsLogin reports logged out.
     */
    public AppUserConfig() {
        userInfoBean = AccountPrefs.get(BoxApplication.getInstance()).loadUserInfo();
        if (userInfoBean == null) {
            userInfoBean = new UserInfoWrapper("", new UserInfoBean());
        }
        AppConfig.setToken(userInfoBean.getToken());
    }

    public static AppUserConfig getInstance() {
        if (instance == null) {
            instance = new AppUserConfig();
        }
        return instance;
    }

    /**
     * With no wrapper or no profile this returns 0; the other profile getters use the same guard
     * with their own defaults (0, -1, empty string or false).
     */
    public int getCoins() {
        if (userInfoBean == null || userInfoBean.getUserInfoBean() == null)
            return 0;
        return userInfoBean.getUserInfoBean().getCoins();
    }

    public int getInAppCoins() {
        if (userInfoBean == null || userInfoBean.getUserInfoBean() == null)
            return 0;
        return userInfoBean.getUserInfoBean().getInAppCoins();
    }

    public boolean getIsQQBind() {
        return (userInfoBean != null && userInfoBean.getUserInfoBean() != null && userInfoBean
                .getUserInfoBean().isQqBinded());
    }


    public boolean getIsTELBind() {
        return (userInfoBean != null && userInfoBean.getUserInfoBean() != null && userInfoBean
                .getUserInfoBean().isTelephoneBinded());

    }

    public boolean getIsWXBind() {
        return (userInfoBean != null && userInfoBean.getUserInfoBean() != null && userInfoBean
                .getUserInfoBean().isWechatBinded());

    }

    public int getLoginType() {
        // Gives -1 when nothing is stored, the same value loginOut writes back.
        return AccountPrefs.get(BoxApplication.getInstance()).getInt(LOGIN_TYPE, -1);
    }

    public String getProductImg() {
        return AccountPrefs.get(BoxApplication.getInstance()).getString(PRODUCT_IMG, "");
    }

    public String getProductName() {
        return AccountPrefs.get(BoxApplication.getInstance()).getString(PRODUCT_NAME, "金块");
    }

    public String getToken() {
        return userInfoBean == null ? "" : userInfoBean.getToken();
    }


    public long getUserBirthday() {
        if (userInfoBean == null || userInfoBean.getUserInfoBean() == null)
            return 0;
        return userInfoBean.getUserInfoBean().getBirthday();
    }

    /**
     * -1 is returned when no profile is present.
     */
    public int getUserGender() {
        if (userInfoBean == null || userInfoBean.getUserInfoBean() == null)
            return -1;
        return userInfoBean.getUserInfoBean().getGender();
    }

    public String getUserIconUrl() {
        if (userInfoBean == null || userInfoBean.getUserInfoBean() == null)
            return "";
        return userInfoBean.getUserInfoBean().getHeaderImg();
    }

    public UserInfoWrapper getUserInfo() {
        return userInfoBean;
    }

    public int getUserIntegralCount() {
        if (userInfoBean == null || userInfoBean.getUserInfoBean() == null)
            return 0;
        return userInfoBean.getUserInfoBean().getScore();
    }

    public String getUserNickName() {
        if (userInfoBean == null || userInfoBean.getUserInfoBean() == null)
            return "";
        return userInfoBean.getUserInfoBean().getNickname();
    }

    public boolean hasTroubleOrder() {
        return userInfoBean != null && userInfoBean.getUserInfoBean() != null && userInfoBean
                .getUserInfoBean().isHasTroubleOrder();
    }

    public boolean isAppIsLogin() {
        // A user counts as logged in only when the token is non-empty; there is no null check here
        // because the constructor, loginOut and updateUserInfo leave the wrapper non-null.
        return !TextUtils.isEmpty(userInfoBean.getToken());
    }

    /**
     * 是否是游客
     */
    public boolean isTourist() {
        // A missing wrapper or profile is treated as a tourist.
        return userInfoBean == null || userInfoBean.getUserInfoBean() == null || userInfoBean.getUserInfoBean().isTourist();
    }

    /**
     * 用户登出
     */
    public void loginOut() {
        AppConfig.token = null;
        // The blank wrapper is saved, so a later load sees an empty token and isAppIsLogin reports
        // false.
        userInfoBean = new UserInfoWrapper("", new UserInfoBean());
        AccountPrefs.get(
                BoxApplication.getInstance()).saveUserInfo(userInfoBean);
        setLoginType(-1);
        // Observers get null to mean the user has logged out.
        notifyLoginChange(null);
    }

    /**
     * 通知登录状态的变化
     *
     * @param userInfoBean 用户信息
     */
    public void notifyLoginChange(UserInfoBean userInfoBean) {
        // Cleared weak references are removed from the list as they are met.
        for (int i = 0; i < observerList.size(); i++) {
            WeakReference<LoginObserver> reference = observerList.get(i);
            if (reference.get() == null) {
                // Decrementing i makes the next pass revisit the slot the following element
                // shifted into; with [cleared, B], removing index 0 sets i to -1, and B is then
                // visited at index 0.
                observerList.remove(i--);
                continue;
            }
            LoginObserver observer = reference.get();
            observer.onLoginChanged(userInfoBean);
        }
    }

    /**
     * 注册登录状态监听器
     *
     * @param observer 登录状态监听器
     */
    public void registerObserver(LoginObserver observer) {
        if (observer != null) {
            // Walks backwards so each removal shifts only entries that were already checked.
            for (int i = observerList.size() - 1; i >= 0; i--) {
                if (observerList.get(i).get() == null) {
                    observerList.remove(i);
                }
            }
            // Duplicates are not checked, so the same observer registered twice is notified twice.
            observerList.add(new WeakReference<>(observer));
        }
    }

    public void saveConfig() {
        AccountPrefs.get(BoxApplication.getInstance()).saveUserInfo(userInfoBean);
    }

    public void setLoginType(int loginType) {
        AccountPrefs.get(BoxApplication.getInstance()).putInt(LOGIN_TYPE, loginType);
    }

    public void setProductImg(String productIcon) {
        AccountPrefs.get(BoxApplication.getInstance()).putString(PRODUCT_IMG, productIcon);
    }

    public void setProductName(String productName) {
        AccountPrefs.get(BoxApplication.getInstance()).putString(PRODUCT_NAME, productName);
    }

    public void updateNickName(String nickName) {
        // Edits the current profile in place and then stores the same wrapper, which persists the
        // change.
        userInfoBean.getUserInfoBean().setNickname(nickName);
        updateUserInfo(userInfoBean);
    }

    public void updateScore(int score) {
        userInfoBean.getUserInfoBean().setScore(score);
        updateUserInfo(userInfoBean);
    }

    /**
     * This does not notify observers; notifyLoginChange has to be called separately.
     */
    public void updateUserInfo(UserInfoWrapper userInfoBean) {
        this.userInfoBean = userInfoBean;
        AppConfig.setToken(userInfoBean.getToken());
        saveConfig();
    }

}
