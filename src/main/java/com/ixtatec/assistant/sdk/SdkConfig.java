package com.ixtatec.assistant.sdk;

/**
 * Settings of the box layer's server calls.
 */
public class SdkConfig {
    /**
     * True to ask for the task list in its v3 form, false for v5.
     */
    public static Boolean useTaskListV3 = false;
}
