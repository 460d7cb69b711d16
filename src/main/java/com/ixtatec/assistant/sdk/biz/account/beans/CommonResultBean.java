package com.ixtatec.assistant.sdk.biz.account.beans;

/**
 * An answer whose only meaning is its result code: 0 when the server accepted the request.
 */
public class CommonResultBean {
    private int rc;

    public int getRc() {
        return rc;
    }
}
