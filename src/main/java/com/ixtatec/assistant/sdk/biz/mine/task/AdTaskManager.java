package com.ixtatec.assistant.sdk.biz.mine.task;

/**
 * Whether the ad task in progress has been done, so that its ad page can close.
 */
public class AdTaskManager {
    private static volatile boolean taskCompleted;

    public static boolean isTaskCompleted() {
        return taskCompleted;
    }

    public static void setTaskCompleted(boolean completed) {
        taskCompleted = completed;
    }
}
