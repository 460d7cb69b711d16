package com.ixtatec.assistant.sdk.biz.mine.task.beans;

/**
 * The unreceived-tasks answer as the common service hands it back: whether rewards wait, and how
 * many.
 */
public class QueryTaskStatusBean {
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean isReceive;
        private int count;
    }
}
