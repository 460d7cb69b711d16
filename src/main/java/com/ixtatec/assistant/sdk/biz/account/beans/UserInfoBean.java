package com.ixtatec.assistant.sdk.biz.account.beans;

import java.io.Serializable;

/**
 * The signed-in user as the server describes it: name, avatar, coin balances and bindings.
 */
public class UserInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String nickname;
    private String headerImg;
    private int coins;
    private int inAppCoins;
    private int score;
    private int gender;
    private long birthday;
    private boolean qqBinded;
    private boolean wechatBinded;
    private boolean telephoneBinded;
    private boolean hasTroubleOrder;
    private boolean tourist;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeaderImg() {
        return headerImg;
    }

    public int getCoins() {
        return coins;
    }

    public int getInAppCoins() {
        return inAppCoins;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getGender() {
        return gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public boolean isQqBinded() {
        return qqBinded;
    }

    public boolean isWechatBinded() {
        return wechatBinded;
    }

    public boolean isTelephoneBinded() {
        return telephoneBinded;
    }

    public boolean isHasTroubleOrder() {
        return hasTroubleOrder;
    }

    public boolean isTourist() {
        return tourist;
    }
}
