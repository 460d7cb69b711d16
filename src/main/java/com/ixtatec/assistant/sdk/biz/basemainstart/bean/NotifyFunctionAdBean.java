package com.ixtatec.assistant.sdk.biz.basemainstart.bean;

/**
 * Answer of /boxv2/launch/mod_ad_complete: the result code and message.
 */
public class NotifyFunctionAdBean {
    private int rc;
    private String msg;
}
