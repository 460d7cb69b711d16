package com.ixtatec.assistant.sdk.biz.mine.task;

import com.ixtatec.assistant.sdk.biz.mine.task.beans.AdConfingBean;

/**
 * Keeps the ad config last fetched from the server.
 */
public class AdConfigStore {
    /**
     * Seconds between silent task list refreshes when the config names none.
     */
    private static final int DEFAULT_REFRESH_INTERVAL = 60;

    private static volatile AdConfingBean adConfig;

    public static AdConfingBean getAdConfig() {
        return adConfig;
    }

    public static void setAdConfig(AdConfingBean config) {
        adConfig = config;
    }

    /**
     * Seconds between silent refreshes of the task list, from the config's ad policy.
     */
    public static long getRefreshInterval() {
        AdConfingBean config = adConfig;
        if (config == null || config.getData() == null || config.getData().getAdPolicy() == null
                || config.getData().getAdPolicy().getRefreshInterval() <= 0) {
            return DEFAULT_REFRESH_INTERVAL;
        }
        return config.getData().getAdPolicy().getRefreshInterval();
    }
}
