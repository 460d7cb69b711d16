package com.ixtatec.assistant.sdk.biz.common;

/**
 * A job CommonService runs on its worker thread, with no result.
 */
public interface Job {

    void run(Object... params);
}
