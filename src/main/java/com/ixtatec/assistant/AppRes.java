package com.ixtatec.assistant;

/**
 * Messages of the share helpers.
 */
public class AppRes {
    public static class Strings {
        public static int qqNotInstalledMsg = R.string.str_please_install_QQ;
        public static int wechatNotInstalledMsg = R.string.no_wechat_please_install;
    }
}
