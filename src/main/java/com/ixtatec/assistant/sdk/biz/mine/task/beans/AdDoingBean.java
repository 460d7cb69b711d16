package com.ixtatec.assistant.sdk.biz.mine.task.beans;

/**
 * Answer of /boxv2/task/ad_doing: the result code and message.
 */
public class AdDoingBean {
    private int rc;
    private String msg;
}
