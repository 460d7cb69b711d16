/*
 * Wraps a list of cached ads with the time caching started and a lifetime in minutes, so callers
 * can check whether that lifetime has passed.
 */
package com.ixtatec.assistant.ad.config;

import com.ixtatec.assistant.ad.common.IAd;

import java.io.Serializable;
import java.util.List;

/**
 * @description 映射缓存的广告对象
 */

public class CacheAdWrapperModel implements Serializable {
    private List<IAd> ads;
    private long cacheTimeStart;
    private long expireTime;

    public List<IAd> getAds() {
        return ads;
    }

    public long getCacheTimeStart() {
        return cacheTimeStart;
    }

    public long getExpireTime() {
        return expireTime;
    }

    /**
     * Treats the entry as expired only when the elapsed milliseconds exceed expireTime minutes.
     * With expireTime 5 the limit is 300000 ms, so 300000 ms elapsed is still fresh and 300001 ms
     * is expired. cacheTimeStart must hold epoch milliseconds.
     */
    public boolean isExpire() {
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - cacheTimeStart;
        return diff > (expireTime * 60 * 1000);
    }

    public void setAds(List<IAd> ads) {
        this.ads = ads;
    }

    public void setCacheTimeStart(long cacheTimeStart) {
        this.cacheTimeStart = cacheTimeStart;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
