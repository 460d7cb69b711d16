package com.ixtatec.assistant.sdk.biz.mine.task.beans;

import java.io.Serializable;

/**
 * The server's message for the user: shown as a toast when isShow is set.
 */
public class ShowMsgBean implements Serializable {
    private boolean isShow;
    private String msg;

    public boolean isIsShow() {
        return isShow;
    }

    public String getMsg() {
        return msg;
    }
}
