package com.ixtatec.assistant;

import com.ixtatec.assistant.ad.common.IAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Ads from Baidu's native ads. The network is an outside ad service that this build does not carry, so
 * every request ends with no fill.
 */
public class BaiduAdProvider {

    /**
     * The loader of this network's ads.
     */
    public BaiduAdProvider getAdLoader() {
        return this;
    }

    /**
     * No ad fills: the list is always empty.
     */
    public List<IAd> loadAds(String pid, int num, long requestTimeout) {
        return new ArrayList<>();
    }
}
