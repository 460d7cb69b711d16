package com.ixtatec.assistant.sdk.biz.mine.task;

import com.ixtatec.assistant.sdk.biz.mine.task.beans.AdConfingBean;

/**
 * The plugin ads' config last fetched from the server, held for this process.
 */
public class AdConfigStore {
    private static volatile AdConfingBean adConfig;

    public static void setAdConfig(AdConfingBean config) {
        adConfig = config;
    }

    /**
     * The config, null before the first fetch.
     */
    public static AdConfingBean getAdConfig() {
        return adConfig;
    }

    /**
     * Seconds between refreshes of the ad tasks, 0 before the first fetch.
     */
    public static int getRefreshInterval() {
        AdConfingBean config = adConfig;
        return config == null || config.getData() == null || config.getData().getAdPolicy() == null
                ? 0 : config.getData().getAdPolicy().getRefreshInterval();
    }
}
