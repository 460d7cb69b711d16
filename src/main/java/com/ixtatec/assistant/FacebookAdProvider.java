package com.ixtatec.assistant;

import com.ixtatec.assistant.ad.common.IAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Native ads from Facebook's Audience Network. The network is an outside ad service that this
 * build does not carry, so every request ends with no fill.
 */
public class FacebookAdProvider {
    private static final FacebookAdProvider instance = new FacebookAdProvider();

    public static FacebookAdProvider getInstance() {
        return instance;
    }

    /**
     * No ad fills: the list is always empty.
     */
    public List<IAd> loadAds(String pid, int num, long requestTimeout) {
        return new ArrayList<>();
    }
}
