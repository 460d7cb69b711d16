package com.ixtatec.assistant.sdk.biz.common;

/**
 * A job CommonService runs on its worker thread that hands back a result.
 */
public interface ResultJob {

    Object call(Object... params);
}
