package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.ad.AdManager;
import com.ixtatec.assistant.ad.common.IAd;
import com.ixtatec.assistant.ad.config.AdConfigManager;

import java.util.List;

/**
 * Loads the ads of one slot by its policy in the background; null when the slot has no policy.
 * Ads that load are handed to the ad config's listeners as well.
 */
public class AdLoader extends AsyncTaskLoader<List<IAd>> {
    private final String pid;

    public AdLoader(Context context, String pid) {
        super(context);
        this.pid = pid;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<IAd> loadInBackground() {
        List<IAd> ads = AdManager.loadPolicyAds(pid);
        if (ads != null && !ads.isEmpty()) {
            AdConfigManager.notifyAdsLoaded(ads);
        }
        return ads;
    }
}
