package com.ixtatec.assistant.sdk.biz.common;

/**
 * A piece of work the common service runs on request.
 */
public interface Job {
    void run(Object... params);
}
