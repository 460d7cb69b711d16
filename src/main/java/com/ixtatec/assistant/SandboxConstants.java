package com.ixtatec.assistant;

/**
 * Values the host application hands to the sandbox when it starts. The stub names and the
 * provider authority prefix live in SandboxConfig.
 */
public class SandboxConstants {
    public static Object hostSetting;
    public static Object hostOption;
    public static boolean hostFlag;
}
