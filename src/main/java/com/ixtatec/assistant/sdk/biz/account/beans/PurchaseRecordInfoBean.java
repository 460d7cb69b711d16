package com.ixtatec.assistant.sdk.biz.account.beans;

/**
 * What the purchase record form sends: how to reach the user, and the uploaded order screenshot.
 */
public class PurchaseRecordInfoBean {
    /**
     * Kind of contact: "qq", "wechat" or "phone".
     */
    public String contactType;
    public String contact;
    public String orderImgUrl;
}
