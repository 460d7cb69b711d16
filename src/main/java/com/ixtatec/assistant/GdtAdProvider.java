package com.ixtatec.assistant;

import com.ixtatec.assistant.ad.common.IAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Ads from Tencent GDT's native ads. The network is an outside ad service that this build does not carry, so
 * every request ends with no fill.
 */
public class GdtAdProvider {

    /**
     * The loader of this network's ads.
     */
    public GdtAdProvider getAdLoader() {
        return this;
    }

    /**
     * No ad fills: the list is always empty.
     */
    public List<IAd> loadAds(String pid, int num, long requestTimeout) {
        return new ArrayList<>();
    }
}
