package com.ixtatec.assistant;

/**
 * The share screen's layout, views and loading text.
 */
public class AppResources {
    public static class id {
        public static int shareBack = R.id.root;
        public static int shareWechat = R.id.ll_wechat;
        public static int shareWechatMoment = R.id.ll_wechat_moment;
        public static int shareQq = R.id.ll_qq;
        public static int shareQzone = R.id.ll_zone;
    }

    public static class layout {
        public static int activityShare = R.layout.share_activity_layout;
    }

    public static class string {
        public static int loadingTips = R.string.str_loading;
    }
}
