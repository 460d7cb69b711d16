package com.melvabex.sandbox.common;

/**
 * Sandbox users kept for apps that always run apart from the rest.
 */
public class KnownApps {
    public static int WECHAT = 1001;
    public static int MOBILE_QQ = 1002;
}
