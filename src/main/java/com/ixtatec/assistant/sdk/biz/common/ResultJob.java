package com.ixtatec.assistant.sdk.biz.common;

/**
 * A piece of background work that gives a result.
 */
public interface ResultJob {
    Object call(Object... params);
}
